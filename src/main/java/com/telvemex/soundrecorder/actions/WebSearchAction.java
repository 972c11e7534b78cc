/*
 * Runs a web search for the spoken request and turns the page text into a streamed chat answer.
 * perform encodes the description into a search URL, posts a wait notice and loads the URL through
 * the shared WebScraper. The scraper's result callback passes the page text to gptRequest, which
 * sends it with the question as a streaming chat completion. Chunks arrive on an Observable and
 * are batched into STREAM voice events, ending in one DONE event with the whole answer or an ERROR
 * event. A failed page load sends ERROR directly, with no chat request.
 */
package com.telvemex.soundrecorder.actions;

import android.util.Log;

import com.telvemex.soundrecorder.http.AiService;
import com.telvemex.soundrecorder.http.SseStreamCallback;
import com.telvemex.soundrecorder.http.WebScraper;
import com.telvemex.soundrecorder.model.exception.ChatException;
import com.telvemex.soundrecorder.model.request.ChatCompletion;
import com.telvemex.soundrecorder.model.request.Message;
import com.telvemex.soundrecorder.view.WebScraperInstance;
import com.elvator.dmvoice.R;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.exception.VoiceException;

import d.b.Observable;
import d.b.Observer;
import d.b.p.b.AndroidSchedulers;
import d.b.q.Disposable;
import d.b.v.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = false)
public class WebSearchAction extends BaseAction {
    private static final String SEARCH_BAIDU = "https://www.baidu.com/s?wd={0}";
    private static final String SEARCH_BYING = "https://www.bing.com/search?q={0}";
    private static final String SEARCH_GOOGLE = "https://www.google.com/search?q={0}";

    private String search_text;

    @Override
    public void perform() {
         // The raw description is kept as a fallback, so if UTF-8 encoding throws, the unencoded
         // text goes into the URL.
         String searchKeyword = getDescription();
        try {
            searchKeyword = URLEncoder.encode(getDescription(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String url = MessageFormat.format(SEARCH_BYING.replace("https://www.bing.com/", WebScraper.getSearchServer()), searchKeyword);

        // The wait notice is posted before the scraper check, so it still appears when the method
        // then throws for a missing scraper.
        postDoneEvent(getString(R.string.traffic_query_wait), "#1c98fd");
        WebScraperInstance instance = WebScraperInstance.getInstance();

        WebScraper scraper = instance.getWebScraper();
        if(scraper == null) {
            throw new ChatException(getString(R.string.error_no_result));
        }

        // A load still running on the shared scraper is stopped first, so the new URL replaces it.
        if(scraper.isLoading()) {
            scraper.stopLoading();
        }

        scraper.load(url, new WebScraper.Callback() {
            @Override
            public void onLoadResult(String result) {
                Log.d("WebSearch", "result:" + result);
                // The unencoded description is passed as the question, so the prompt sees the
                // user's words rather than their URL form.
                gptRequest(getDescription(), result);
            }

            @Override
            public void onLoadFail(String msg) {
                Log.d("WebSearch", "error message:" + msg);
                VoiceRequestFactory.send(VoiceState.ERROR, msg);
            }
        });
    }


    private void gptRequest(String userQuery, String webSearchResult) {
        // The emitter bridges the SSE callbacks to the Observable: each streamed piece becomes
        // onNext, the end becomes onComplete, and a stream error becomes a ChatException.
        Observable.<String>create(emitter -> {
                    try {
                        Message userMessage = Message.of(userQuery);
                        List<Message> messages = new ArrayList<>();
                        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
                        // The web_search_prompt resource is filled in order with the time, the
                        // question and the scraped page text, and this message is placed before
                        // the user's own message.
                        messages.add(Message.builder().role(Message.Role.ASSISTANT.getValue())
                                .content(String.format(VoiceService.getContext().getString(R.string.web_search_prompt), currentTime, userQuery, webSearchResult))
                                .build());
                        messages.add(userMessage);

                        // Streaming is requested, so the reply arrives piecewise through onMsg
                        // rather than as one body.
                        ChatCompletion chatCompletion = ChatCompletion.builder()
                                .model("gpt-4o-mini")
                                .messages(messages)
                                .stream(true)
                                .build();

                        AiService aiService = AiService.getInstance();
                        aiService.chatCompletionStream(chatCompletion, new SseStreamCallback() {
                            @Override
                            public void onCompletion(String id) {
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(String message) {
                                emitter.onError(new ChatException(message));
                            }

                            @Override
                            public void onMsg(String msg) {
                                emitter.onNext(msg);
                            }
                        });
                    } catch (Exception e) {
                        // Any exception while building or sending the request is reported as the
                        // generic network ChatException, and the original cause is dropped.
                        emitter.onError(new ChatException(getString(R.string.error_network)));
                    }
                })
                .b(Schedulers.a())
                .a(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    // accumulatedResponse keeps every chunk for the final DONE event, while
                    // streamBuffer holds only the text since the last STREAM event and
                    // streamCounter counts its characters.
                    private final StringBuilder accumulatedResponse = new StringBuilder();
                    private final StringBuilder streamBuffer = new StringBuilder();
                    private int streamCounter = 0;
                    private static final int STREAM_BATCH_SIZE = 15; // 每15个字符发送一次流数据

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String chunk) {
                        try {
                            // 累积完整响应
                            accumulatedResponse.append(chunk);

                            // 累积流式响应到缓冲区
                            streamBuffer.append(chunk);
                            // Example: chunks "Hello " (6) and "there, friend " (14) bring the
                            // counter to 20, which is at least 15, so both go out as one STREAM
                            // event. A chunk ending in a full stop, question mark, exclamation
                            // mark (either width) or newline flushes at once, however short. Only
                            // the newest chunk's ending is checked, not the buffer's.
                            streamCounter += chunk.length();

                            // 达到批处理大小或遇到自然断点时发送流式数据
                            if (streamCounter >= STREAM_BATCH_SIZE ||
                                    chunk.endsWith("。") || chunk.endsWith("！") || chunk.endsWith("？") ||
                                    chunk.endsWith(".") || chunk.endsWith("!") || chunk.endsWith("?") ||
                                    chunk.endsWith("\n")) {

                                if (streamBuffer.length() > 0) {
                                    VoiceRequestFactory.send(VoiceState.STREAM, streamBuffer.toString());
                                    streamBuffer.setLength(0); // 清空缓冲区
                                    streamCounter = 0; // 重置计数器
                                }
                            }
                        } catch (Exception e) {
                            // 忽略异常，继续处理
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // 在错误情况下发送剩余的流式数据
                            if (streamBuffer.length() > 0) {
                                // Text already received is flushed before the error, so the
                                // listener gets the partial answer and then ERROR.
                                VoiceRequestFactory.send(VoiceState.STREAM, streamBuffer.toString());
                                streamBuffer.setLength(0);
                            }

                            String message;
                            // Only a VoiceException keeps its own message; any other throwable is
                            // reported with the generic no-result string.
                            if (e instanceof VoiceException) {
                                message = e.getMessage();
                            } else {
                                message = getString(R.string.error_no_result);
                            }
                            VoiceRequestFactory.send(VoiceState.ERROR, message);
                        } catch (Exception ex) {
                            // 忽略二次异常
                        }
                    }

                    @Override
                    public void onComplete() {
                        try {
                            // 发送剩余的流式数据
                            if (streamBuffer.length() > 0) {
                                VoiceRequestFactory.send(VoiceState.STREAM, streamBuffer.toString());
                                streamBuffer.setLength(0);
                            }

                            // 发送完整的响应结果
                            String completeResponse = accumulatedResponse.toString();
                            // DONE carries the full accumulated text, repeating what the STREAM
                            // events already delivered; with no chunks it is an empty string.
                            VoiceRequestFactory.send(VoiceState.DONE, completeResponse);
                        } catch (Exception e) {
                            // 忽略异常
                        }
                    }
                });
    }
}
