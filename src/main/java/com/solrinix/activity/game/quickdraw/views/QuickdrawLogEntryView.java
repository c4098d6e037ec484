/*
 * One row of the quick-draw log: it inflates quickdraw_log_entry into itself, and set fills in the
 * shot number, draw time and score.
 */
package com.solrinix.activity.game.quickdraw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrinix.R;

public class QuickdrawLogEntryView extends RelativeLayout {

    private TextView number;
    private TextView duration;
    private TextView score;

    public QuickdrawLogEntryView(Context context) {
        super(context);
        init();
    }

    public QuickdrawLogEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuickdrawLogEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.quickdraw_log_entry, this);

        this.number = findViewById(R.id.number);
        this.duration = findViewById(R.id.duration);
        this.score = findViewById(R.id.score);
    }

    /**
     * Duration is in milliseconds and shown as seconds with two decimals, so 1234 becomes 1.23s.
     */
    public void set(int number, long duration, int score) {
        this.number.setText(String.valueOf(number));
        this.duration.setText(String.format("%.02fs", (float) duration / 1000));
        this.score.setText(String.valueOf(score));
    }
}
