/*
 * Playing-screen view for quick draw. It keeps all of BullseyePlayingView's behaviour and only
 * supplies its own layout, view_quickdraw_playing, through getViewId.
 */
package com.solrinix.activity.game.quickdraw.views;

import android.content.Context;
import android.util.AttributeSet;

import com.solrinix.R;
import com.solrinix.activity.game.bullseye.views.BullseyePlayingView;

public class QuickdrawPlayingView extends BullseyePlayingView {

    public QuickdrawPlayingView(Context context) {
        super(context);
    }

    public QuickdrawPlayingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickdrawPlayingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getViewId() {
        return R.layout.view_quickdraw_playing;
    }
}
