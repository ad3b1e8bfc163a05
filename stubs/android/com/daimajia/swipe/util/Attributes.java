package com.daimajia.swipe.util;

/**
 * Stand-in for the swipe-layout library (not served): how many rows may stand open at once.
 */
public class Attributes {

    public enum Mode {
        Single, Multiple
    }
}
