/*
 * Tracks open rows as layout objects and leaves a reused row open or shut as it was; the library's
 * item manager records open positions and reapplies them when a row is rebound.
 */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the swipe-layout library (not served): a list adapter whose rows are built once by
 * generateView and bound by fillValues, and whose open rows mItemManger tracks; in Mode.Single,
 * opening one row closes the others.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    protected final ItemManager mItemManger = new ItemManager();

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        mItemManger.mode = mode;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
            mItemManger.add((SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position)));
        }
        fillValues(position, view);
        return view;
    }

    public static class ItemManager implements SwipeLayout.OnOpenListener {

        private final List<SwipeLayout> layouts = new ArrayList<>();
        private Attributes.Mode mode = Attributes.Mode.Multiple;

        void add(SwipeLayout layout) {
            layouts.add(layout);
            layout.setOnOpenListener(this);
        }

        @Override
        public void onOpen(SwipeLayout opened) {
            if (mode == Attributes.Mode.Single) {
                for (SwipeLayout layout : layouts) {
                    if (layout != opened && layout.isOpen()) {
                        layout.close();
                    }
                }
            }
        }

        public void closeAllItems() {
            for (SwipeLayout layout : layouts) {
                layout.close();
            }
        }
    }
}
