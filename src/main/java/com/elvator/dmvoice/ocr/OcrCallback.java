/*
 * Reports a recognition outcome: a result code with text, or a cancellation.
 */
package com.elvator.dmvoice.ocr;

public interface OcrCallback {
    void onRecognized(int result, String text);
    void onCancel();
}
