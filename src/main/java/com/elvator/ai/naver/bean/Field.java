/*
 * Bean for one recognised piece of text, filled from the recognition JSON through its setters.
 * getRect works out a rectangle from the polygon each time it is called and stores nothing.
 */
package com.elvator.ai.naver.bean;

import android.graphics.Rect;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One piece of recognised text: the text, the recogniser's confidence, whether a line break
 * follows it, and the polygon around it in image pixels.
 */
public class Field {
    private String inferText;
    private float inferConfidence;
    private boolean lineBreak;
    private BoundingPoly boundingPoly;

    public String getInferText() {
        return inferText;
    }

    public void setInferText(String inferText) {
        this.inferText = inferText;
    }

    public float getInferConfidence() {
        return inferConfidence;
    }

    public void setInferConfidence(float inferConfidence) {
        this.inferConfidence = inferConfidence;
    }

    public boolean isLineBreak() {
        return lineBreak;
    }

    public void setLineBreak(boolean lineBreak) {
        this.lineBreak = lineBreak;
    }

    public BoundingPoly getBoundingPoly() {
        return boundingPoly;
    }

    public void setBoundingPoly(BoundingPoly boundingPoly) {
        this.boundingPoly = boundingPoly;
    }

    /**
     * The smallest rectangle holding the polygon; empty when the field has no polygon.
     */
    @JSONField(serialize = false)
    public Rect getRect() {
        // serialize = false keeps this derived value out of any JSON written from a Field.
        Rect rect = new Rect();
        if (boundingPoly == null || boundingPoly.getVertices() == null || boundingPoly.getVertices().isEmpty()) {
            return rect;
        }
        boolean first = true;
        for (Vertex vertex : boundingPoly.getVertices()) {
            // Corners are rounded to whole pixels, so corners (10.4, 20), (50.6, 20), (50.6, 40)
            // and (10.4, 40) give the rectangle 10, 20, 51, 40.
            int x = Math.round(vertex.getX());
            int y = Math.round(vertex.getY());
            if (first) {
                // The first corner seeds the rectangle as a point, because union on the fresh
                // 0,0,0,0 rectangle would otherwise pull in the origin.
                rect.set(x, y, x, y);
                first = false;
            } else {
                rect.union(x, y);
            }
        }
        return rect;
    }
}
