/*
 * An integer rectangle given by left, top, right and bottom, with geometry helpers for size,
 * centre, containment, overlap and offset. It can be turned into an android Rect, which is cached
 * and rebuilt only when the coordinates differ. The JSON annotations keep the derived isEmpty and
 * isValid flags out of fastjson output.
 */
package com.elvator.phoneapp.bean;

import android.graphics.Rect;

import com.alibaba.fastjson.annotation.JSONField;

public class RectPoint {
    /**
     * Cache for toRect. It is reused while its four edges still match the public fields.
     */
    private Rect rect;

    public RectPoint() {
    }
    
    public RectPoint(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    /**
     * Copies the coordinates of rpc, which must not be null.
     */
    public RectPoint(RectPoint rpc) {
        this(rpc.left, rpc.top, rpc.right, rpc.bottom);
    }

    /**
     * Width times height. (0,0,4,3) gives 12. The result is negative when exactly one dimension is
     * inverted.
     */
    public int area(){
        return width() * height();
    }
    
    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Shifting right by 1 halves the sum and rounds toward negative infinity, so left 1 and right
     * 4 give 2.
     */
    public final int centerX() {
        return (left + right) >> 1;
    }

    public final int centerY() {
        return (top + bottom) >> 1;
    }

    public boolean contains(int x, int y) {
        return left <= x && x <= right && top <= y && y <= bottom;
    }

    /**
     * This rectangle must be non-empty. Containment is inclusive on every edge.
     */
    public boolean contains(int l, int t, int r, int b) {
        return left < right && top < bottom
                && left <= l && top <= t && right >= r && bottom >= b;
    }

    /**
     * Same rule as the four-int form, applied to another RectPoint, which must not be null.
     */
    public boolean contains(RectPoint r) {
        return left < right && top < bottom
                && left <= r.left && top <= r.top && right >= r.right && bottom >= r.bottom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Compares exact classes, so a subclass instance never equals a RectPoint.
        if (o == null || RectPoint.class != o.getClass()) {
            return false;
        }

        RectPoint that = (RectPoint) o;
        return left == that.left
                && top == that.top
                && right == that.right
                && bottom == that.bottom;

    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, which keeps equal rectangles hashing
        // alike.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }

    @JSONField(serialize = false)
    public final boolean isEmpty() {
        return left >= right || top >= bottom;
    }

    @JSONField(serialize = false)
    public boolean isValid() {
        return left <= right && top <= bottom;
    }

    public void offset(int dx, int dy) {
        left += dx;
        top += dy;
        right += dx;
        bottom += dy;
    }

    /**
     * Float division does not throw: 4x3 gives about 1.333, and zero height gives Infinity or NaN.
     */
    public float ratio() {
        return (float) width() / (float) height();
    }

    public void set(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }
    
    public void set(RectPoint src) {
        set(src.left, src.top, src.right, src.bottom);
    }

    public Rect toRect(){
        // Makes a new Rect when there is no cache or when any edge has changed since the last
        // call. Otherwise it returns the same instance.
        if (rect == null || rect.right != right || rect.left != left
                || rect.top != top || rect.bottom != bottom) {
            rect = new Rect(left, top, right, bottom);
        }
        return rect;
    }

    @Override
    public String toString() {
        return new StringBuilder(32).append("Rect(").append(left).append(", ")
                .append(top).append(" - ").append(right).append(", ")
                .append(bottom).append(")").toString();
    }

    public final int width() {
        return right - left;
    }

    public final int height() {
        return bottom - top;
    }

    /**
     * 有重叠
     */
    public static boolean isIntersecting(RectPoint r1, RectPoint r2) {
        int left1 = r1.left;
        int right1 = r1.right;

        int top1 = r1.top;
        int bottom1 = r1.bottom;

        int left2 = r2.left;
        int right2 = r2.right;

        int top2 = r2.top;
        int bottom2 = r2.bottom;

        // All comparisons are inclusive, so rectangles that only touch count as overlapping:
        // (0,0,5,5) and (5,0,9,5) give true.
        return right1 >= left2 && left1 <= right2 && bottom1 >= top2 && top1 <= bottom2;
    }

    public int getBottom() {
        return bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
