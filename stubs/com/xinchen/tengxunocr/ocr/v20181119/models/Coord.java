/*
 * Stands in for a repackaged copy of the Tencent Cloud OCR model class Coord (a point: X and Y).
 * It is the served com.tencentcloudapi.ocr.v20181119.models.Coord.
 */
package com.xinchen.tengxunocr.ocr.v20181119.models;

public class Coord extends com.tencentcloudapi.ocr.v20181119.models.Coord {

    public Coord() {
        super();
    }
}
