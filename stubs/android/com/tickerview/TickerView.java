package com.tickerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the older ticker API that the draw screens call; it hands on to the served
 * Robinhood TickerView.
 */
public class TickerView extends com.robinhood.ticker.TickerView {

    public TickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCharacterList(char[] characterList) {
        setCharacterLists(new String(characterList));
    }
}
