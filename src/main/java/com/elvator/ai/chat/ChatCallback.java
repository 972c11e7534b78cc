/*
 * Receiver for reply text, final streamed replies and errors.
 */
package com.elvator.ai.chat;

public interface ChatCallback {
    // 处理消息
    void onMsg(String message);

    // 处理流结束事件
    void onCompletion(String completeMessage);

    // 处理错误
    void onError(String errorMessage);
}
