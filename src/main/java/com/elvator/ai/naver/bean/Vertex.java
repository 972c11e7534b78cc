/*
 * Float coordinates as the JSON gives them; Field.getRect rounds them to whole pixels before it
 * builds its rectangle.
 */
package com.elvator.ai.naver.bean;

/**
 * One corner of a BoundingPoly, in image pixels.
 */
public class Vertex {
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
