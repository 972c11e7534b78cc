/*
 * Holds one position and time of a finger, as TouchFormActivity collects them.
 */
package com.elvator.common;

/**
 * One sampled point of a touch track: position in pixels and event time in milliseconds.
 */
public class TouchPoint {
    public int x;
    public int y;
    public long time;

    public TouchPoint(int x, int y, long time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }
}
