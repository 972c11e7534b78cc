/*
 * Carries what GestureHost measured for one gesture to the listeners that receive it.
 */
package com.elvator.common.gesture;

/**
 * A recognised touch gesture, as GestureHost hands it to its listeners. The gesture codes are
 * those of GestureHost.
 */
public class GestureAction {

    /**
     * The figures of one recognised gesture. Offsets and deltas are in pixels along the gesture's
     * main axis (y for vertical gestures, x for horizontal ones); positive is down or right.
     */
    public static class TouchAction {
        /**
         * Gesture code; the other fields stay 0 when only the code is given.
         */
        private final int action;
        private float flingOffset;
        private int scrollOffset;
        private int delta;
        private float start;
        private float end;

        public TouchAction(int action) {
            this.action = action;
        }

        /**
         * Used by GestureHost for flings, swipes and drags. Example: start 300 and end 120 give
         * delta and scrollOffset -180, a move up.
         */
        TouchAction(int action, float start, float end, float flingOffset) {
            this.action = action;
            this.start = start;
            this.end = end;
            this.flingOffset = flingOffset;
            // The cast drops the fraction toward zero, so -180.6 becomes -180.
            this.delta = (int) (end - start);
            // scrollOffset always equals delta here.
            this.scrollOffset = this.delta;
        }

        /**
         * The gesture code.
         */
        public int getAction() {
            return action;
        }

        /**
         * How far the content would travel by the fling's speed, in pixels.
         */
        public float getFlingOffset() {
            return flingOffset;
        }

        /**
         * The distance the finger moved, to scroll a list by.
         */
        public int getScrollOffset() {
            return scrollOffset;
        }

        /**
         * The distance between the start and the end of the gesture.
         */
        public int getDelta() {
            return delta;
        }

        /**
         * Where the gesture began on its main axis.
         */
        public float getStart() {
            return start;
        }

        /**
         * Where the gesture ended on its main axis.
         */
        public float getEnd() {
            return end;
        }
    }
}
