/*
 * Totals one game's shots: each add stores the shot, adds its score to the running score and
 * counts it.
 */
package com.solrinix.activity.game;

import java.util.ArrayList;
import java.util.List;

public class GameInstance {


    private int score;
    private int shots;
    private List<ShotInstance> shotInstances = new ArrayList<ShotInstance>();

    public void add(ShotInstance shotInstance) {
        shotInstances.add(shotInstance);

        score += shotInstance.score;
        shots++;
    }

    /**
     * Returns a copy, so callers cannot change the stored list.
     */
    public List<ShotInstance> getShotInstances() {
        return new ArrayList<ShotInstance>(shotInstances);
    }

    public int getScore() {
        return score;
    }

    public int getShotCount() {
        return shots;
    }

    /**
     * One shot's score and duration, kept immutable.
     */
    public static class ShotInstance {
        public final int score;
        public final long duration;

        public ShotInstance(int score, long duration) {
            this.score = score;
            this.duration = duration;
        }
    }
}
