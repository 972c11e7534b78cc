/*
 * Keeps a conversation as a list of messages and posts it to the server's v1/chat/completions
 * path, reporting through a ChatCallback or returning the text directly. The add methods or the
 * Builder fill the shared messages list first. sendRequest and completeBlocking then serialize
 * that same list, with the model name, into a ChatCompletion body. sendRequest appends each
 * assistant reply back to the list through recordAssistantReply, so the next request carries the
 * history; completeBlocking leaves the list unchanged.
 */
package com.elvator.ai.chat;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.ai.gpt.ChatModel;
import com.telvemex.soundrecorder.model.response.ChatChoice;
import com.elvator.ai.chatgpt.entity.ChatCompletion;
import com.telvemex.soundrecorder.model.response.ChatCompletionResponse;
import com.elvator.ai.chatgpt.entity.Message;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.telvemex.soundrecorder.http.HttpMethods;

import f.b0;
import f.d0;
import f.g0;
import f.h0;
import f.i0;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChatApiService {
    /**
     * Conversation history sent with every request; the ChatCompletion stores this same list
     * object rather than a copy, so messages added later change what the next request sends.
     */
    private final List<Message> messages = new ArrayList<>();
    /**
     * Its name replaces the ChatCompletion default model in both request methods.
     */
    private ChatModel model = ChatModel.GPT_4o_mini;

    public ChatApiService() {
        // 清空消息列表
        messages.clear();
    }

    /**
     * 将助手的回复加入消息列表（列表为空时不记录）
     */
    private void recordAssistantReply(String msg) {
        // A reply is recorded only once at least one message exists, so an assistant reply can
        // never become the first history entry.
        if (Fusion.isEmpty(this.messages)) return;
        messages.add(Message.ofAssistant(msg));
    }

    /**
     * 发送请求
     *
     * @param stream 是否流式响应
     */
    public Integer sendRequest(boolean stream, ChatCallback callback) {
        // 参数校验
        if (null == callback) {
            // Without a callback nothing is sent and -1 is returned.
            return -1;
        }

        // 配置 OkHttpClient 对象，各项超时均为 60 秒
        d0.b_2 client = new d0.b_2();
        client.a(60, java.util.concurrent.TimeUnit.SECONDS);
        client.b(60, java.util.concurrent.TimeUnit.SECONDS);
        client.c(60, java.util.concurrent.TimeUnit.SECONDS);

        // 配置请求参数
        final ChatCompletion chatCompletion = new ChatCompletion();
        chatCompletion.setModel(this.model.getName());
        chatCompletion.setMessages(messages); // 设置消息列表
        chatCompletion.setStream(stream); // 设置是否流式响应
        Log.d(ChatApiService.class.getSimpleName(), "api message json:" + JSON.toJSONString(messages));

        // 配置请求对象
        g0.a_2 requestBuilder = new g0.a_2();
        requestBuilder.a("Authorization", "Bearer " + "YOUR_API_KEY");
        // The body is the whole ChatCompletion serialized by fastjson, so the history as it stands
        // at this point is what gets sent.
        requestBuilder.a(h0.a(Objects.requireNonNull(b0.b("application/json")), JSON.toJSONString(chatCompletion)));
        // The path is appended directly to the address from HttpMethods, so that address has to
        // end with a slash.
        requestBuilder.b(HttpMethods.getServer() + "v1/chat/completions");
        g0 request = requestBuilder.a();

        // 获取 OkHttpClient 对象
        d0 okHttpClient = client.a();
        // Both modes share the setup above; the streaming branch always returns before the
        // blocking code below.
        if (stream) {
            // The wrapper appends the full reply passed to onCompletion to the history before
            // forwarding it to the caller.
            StreamCallback streamCallback = new StreamCallback(new ChatCallback() {
                @Override
                public void onCompletion(String fullContent) {
                    // The reply is recorded before the caller sees it, so a follow-up request made
                    // inside the caller's onCompletion already includes it.
                    recordAssistantReply(fullContent);
                    callback.onCompletion(fullContent);
                }

                @Override
                public void onError(String msg) {
                    Log.d(ChatApiService.class.getSimpleName(), "request error: " + msg);
                    callback.onError(msg);
                }

                @Override
                public void onMsg(String msg) {
                    Log.d(ChatApiService.class.getSimpleName(), "request message: " + msg);
                    callback.onMsg(msg);
                }
            });
            try {
                f.o0.d_2.a(okHttpClient).a(request, streamCallback);
                // 200 here means only that issuing the call did not throw.
                return 200;
            } catch (Exception e) {
                Log.d(ChatApiService.class.getSimpleName(), "request exception: " + e.getMessage());
                e.printStackTrace();
                // A failure to start goes straight to the caller's onError, bypassing the
                // wrapper's logging.
                callback.onError(PhoneApp.instance.getString(R.string.service_exception));
                return -1;
            }
        }

        // 执行请求
        try {
            i0 i0Response = okHttpClient.a(request).n();
            // 读取响应
            if (i0Response.u()) { // 获取响应是否成功
                String complete = Objects.requireNonNull(i0Response.p()).v(); // 获取响应内容字符串
                Log.d(ChatApiService.class.getSimpleName(), "request complete: " + complete);

                // Any exception from here on, such as an unparseable body or a null message in the
                // first choice, lands in the catch below.
                ChatCompletionResponse chatCompletionResponse = JSON.parseObject(complete, ChatCompletionResponse.class);
                List<ChatChoice> choices = chatCompletionResponse.getChoices();
                // No choices, or empty content in the first choice, ends in no_identification_d
                // and -1. Any further choices are ignored.
                if (choices == null || choices.isEmpty()) {
                    i0Response.close(); // 关闭响应
                    callback.onError(PhoneApp.instance.getString(R.string.no_identification_d));
                    return -1;
                }

                ChatChoice chatChoice = choices.get(0);
                // 获取响应消息中的内容
                String contentStr = chatChoice.getMessage().getContent();
                if (Fusion.isEmpty(contentStr)) {
                    i0Response.close(); // 关闭响应
                    callback.onError(PhoneApp.instance.getString(R.string.no_identification_d));
                    return -1;
                }

                i0Response.close(); // 关闭响应

                // Every asterisk is stripped, e.g. "**Hi** there" becomes "Hi there". The stripped
                // text is what gets recorded and delivered.
                contentStr = contentStr.replace("*", "");
                recordAssistantReply(contentStr);
                // The non-streaming reply arrives through onMsg, not onCompletion, so callers must
                // take the full reply there.
                callback.onMsg(contentStr);
                return 200;
            }
            i0Response.close(); // 关闭响应
            callback.onError(PhoneApp.instance.getString(R.string.recognition_error));
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(ChatApiService.class.getSimpleName(), "request: " + e.getMessage());
            // Every exception ends in service_exception_1 and the final -1.
            callback.onError(PhoneApp.instance.getString(R.string.service_exception_1));
        }
        return -1;
    }


    /**
     * Sends the history once without streaming and returns the first choice's content with
     * asterisks removed. It returns null when the response check fails, when there are no choices,
     * or when the content is empty. It does not record the reply and catches nothing, so
     * exceptions reach the caller.
     */
    public String completeBlocking() throws IOException {
        // 配置 OkHttpClient 对象，各项超时均为 60 秒
        d0.b_2 client = new d0.b_2();
        client.a(60, java.util.concurrent.TimeUnit.SECONDS);
        client.b(60, java.util.concurrent.TimeUnit.SECONDS);
        client.c(60, java.util.concurrent.TimeUnit.SECONDS);

        // 配置请求参数
        final ChatCompletion chatCompletion = new ChatCompletion();
        chatCompletion.setModel(this.model.getName());
        chatCompletion.setMessages(messages); // 设置消息列表
        chatCompletion.setStream(false); // 设置是否流式响应
        Log.d(ChatApiService.class.getSimpleName(), "api message json:" + JSON.toJSONString(messages));

        // 配置请求对象
        g0.a_2 requestBuilder = new g0.a_2();
        requestBuilder.a("Authorization", "Bearer " + "YOUR_API_KEY");
        requestBuilder.a(h0.a(Objects.requireNonNull(b0.b("application/json")), JSON.toJSONString(chatCompletion)));
        requestBuilder.b(HttpMethods.getServer() + "v1/chat/completions");
        g0 request = requestBuilder.a();

        // 获取 OkHttpClient 对象
        d0 okHttpClient = client.a();

        // 执行请求
        i0 i0Response = okHttpClient.a(request).n();
        // 读取响应
        if (i0Response.u()) { // 获取响应是否成功
            String complete = Objects.requireNonNull(i0Response.p()).v(); // 获取响应内容字符串
            Log.d(ChatApiService.class.getSimpleName(), "request complete: " + complete);

            ChatCompletionResponse chatCompletionResponse = JSON.parseObject(complete, ChatCompletionResponse.class);
            List<ChatChoice> choices = chatCompletionResponse.getChoices();
            if (choices == null || choices.isEmpty()) {
                i0Response.close(); // 关闭响应
                return null;
            }

            ChatChoice chatChoice = choices.get(0);
            // 获取响应消息中的内容
            String contentStr = chatChoice.getMessage().getContent();
            if (Fusion.isEmpty(contentStr)) {
                i0Response.close(); // 关闭响应
                return null;
            }

            i0Response.close(); // 关闭响应
            contentStr = contentStr.replace("*", "");
            return contentStr;
        }

        i0Response.close(); // 关闭响应
        return null;
    }

    /**
     * ====================
     * 构建消息工具方法
     */

    // 添加用户文本消息
    public void addUserText(String message) {
        // The text is wrapped in a one-element content array, so user messages carry a JSON array
        // as content, not a plain string.
        Message user = Message.ofContents(ContentFactory.textContent(message));
        this.messages.add(user);
    }

    public void addUserTextWithImage(String base64Image, String textPrompt) {
        // With no image the whole call is ignored, so the text prompt is dropped too.
        if (Fusion.isEmpty(base64Image)) return;
        JSONObject imageContent = ContentFactory.imageContent(ContentFactory.FROM_LOCAL, base64Image);
        JSONObject textContent = ContentFactory.textContent(textPrompt);
        // The text part comes before the image part in the content array.
        Message user = Message.ofContents(textContent, imageContent);
        this.messages.add(user);
    }

    /**
     * Only appends user messages to one fresh service, and build returns that same instance each
     * time it is called.
     */
    public static class Builder {
        private final ChatApiService service;

        public Builder() {
            service = new ChatApiService();
        }

        public Builder userText(String text) {
            this.service.addUserText(text);
            return this;
        }

        public Builder userTextWithImage(String base64Image, String textPrompt) {
            this.service.addUserTextWithImage(base64Image, textPrompt);
            return this;
        }

        public ChatApiService build() {
            return this.service;
        }
    }
}
