/*
 * Holds the polygon's corners as the recognition JSON lists them; Field.getRect turns them into
 * one rectangle.
 */
package com.elvator.ai.naver.bean;

import java.util.List;

/**
 * Corners of the polygon around a recognised field.
 */
public class BoundingPoly {
    private List<Vertex> vertices;

    public List<Vertex> getVertices() {
        return vertices;
    }

    public void setVertices(List<Vertex> vertices) {
        this.vertices = vertices;
    }
}
