package com.tickerview;

/**
 * Stand-in for the older ticker API that the draw screens call; it hands on to the served
 * Robinhood TickerUtils.
 */
public class TickerUtils {

    public static char[] getDefaultNumberList() {
        return com.robinhood.ticker.TickerUtils.provideNumberList().toCharArray();
    }
}
