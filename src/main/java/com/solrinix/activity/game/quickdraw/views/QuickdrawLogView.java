/*
 * Shows a game's shots as a list. update posts a snapshot to the view's handler, which swaps it
 * into the shots field and notifies the adapter. The adapter then builds one QuickdrawLogEntryView
 * per shot, numbered from 1.
 */
package com.solrinix.activity.game.quickdraw.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solrinix.R;
import com.solrinix.activity.game.GameInstance;

import java.util.ArrayList;
import java.util.List;

public class QuickdrawLogView extends RelativeLayout {

    private Handler handler;
    private ListView log;
    private BaseAdapter adapter;

    private final List<GameInstance.ShotInstance> shots = new ArrayList<GameInstance.ShotInstance>();

    public QuickdrawLogView(Context context) {
        super(context);
        init();
    }

    public QuickdrawLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuickdrawLogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Copies the shots at once; the list takes the copy and the adapter is notified later, on the
     * handler's thread, where the list reads them.
     */
    public void update(GameInstance instance) {
        final List<GameInstance.ShotInstance> copy = new ArrayList<GameInstance.ShotInstance>(instance.getShotInstances());
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // The list is cleared and refilled as a whole, so each update replaces the rows
                // instead of appending; calling update twice for the same game still shows each
                // shot once.
                shots.clear();
                shots.addAll(copy);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void init() {
        // The handler is bound to the thread that constructs the view, so posted updates run on
        // that thread's looper.
        handler = new Handler();
        inflate(getContext(), R.layout.quickdraw_log, this);
        log = findViewById(R.id.list);
        log.setAdapter(adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return shots.size();
            }

            @Override
            public Object getItem(int position) {
                // Items are identified only by position; getView reads the shot straight from the
                // list.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused; the cast holds because this adapter only ever hands
                // out QuickdrawLogEntryView rows.
                QuickdrawLogEntryView entry = (QuickdrawLogEntryView) convertView;
                if (entry == null) entry = new QuickdrawLogEntryView(getContext());

                GameInstance.ShotInstance shot = shots.get(position);
                // Row numbers start at 1, so position 0 shows as shot 1.
                entry.set(position + 1, shot.duration, shot.score);

                return entry;
            }
        });

    }
}
