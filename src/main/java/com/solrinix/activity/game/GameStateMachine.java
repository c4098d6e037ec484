/*
 * Lets the game's phase, setup, playing or over, be read and set.
 */
package com.solrinix.activity.game;

public interface GameStateMachine {
    GameState getGameState();

    void setState(GameState state);

    public static enum GameState {
        SETUP,
        PLAYING,
        OVER
    }
}
