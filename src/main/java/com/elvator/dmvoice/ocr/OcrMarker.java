package com.elvator.dmvoice.ocr;

/**
 * 标记接口
 */

public interface OcrMarker {
}
