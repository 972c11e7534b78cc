/*
 * A typed rectangle with optional content text. Its bounds live in a RectPoint, and image text can
 * be added to it line by line. The containment checks use the same rules as RectPoint.
 */
package com.elvator.phoneapp.bean;

public class RectBean {
    public RectType rectType;
    public String content;
    public RectPoint rectPoint;
    public StringBuilder imgText;

    /**
     * The first call creates the builder. Later calls add a newline before the text, so "A" and
     * then "B" gives "A\nB".
     */
    public void addImgText(String text) {
        if (null == imgText) {
            imgText = new StringBuilder(text);
        } else {
            imgText.append("\n");
            imgText.append(text);
        }
    }

    /**
     * Creates an all-zero RectPoint so the contains checks have bounds to test before any are set.
     */
    public RectBean() {
        rectPoint = new RectPoint();
    }

    public RectBean(RectType typeEnum, int l, int t, int r, int b) {
        this(typeEnum, null, l, t, r, b);
    }

    public RectBean(RectType rectType, String content, int l, int t, int r, int b) {
        this.rectType = rectType;
        this.content = content;
        rectPoint = new RectPoint();
        rectPoint.left = l;
        rectPoint.top = t;
        rectPoint.right = r;
        rectPoint.bottom = b;
    }

    /**
     * Both edges are inclusive, so bounds (0,0,10,10) contain the point (10,10).
     */
    public boolean contains(int x, int y) {
        return rectPoint.left <= x && x <= rectPoint.right && rectPoint.top <= y && y <= rectPoint.bottom;
    }

    /**
     * Returns true only when this rectangle has positive width and height and fully encloses the
     * given one, edges included.
     */
    public boolean contains(int l, int t, int r, int b) {
        return rectPoint.left < rectPoint.right && rectPoint.top < rectPoint.bottom
                && rectPoint.left <= l && rectPoint.top <= t && rectPoint.right >= r && rectPoint.bottom >= b;
    }

    public String getContent() {
        return content;
    }
    public RectPoint getRectPoint() {
        return rectPoint;
    }
    public RectType getRectType() {
        return rectType;
    }

    public void setContent(String content) {
        this.content = content;
    }
    public void setRectPoint(RectPoint rectPoint) {
        this.rectPoint = rectPoint;
    }
    public void setRectType(RectType rectType) {
        this.rectType = rectType;
    }
}
