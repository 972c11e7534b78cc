/*
 * Sends the user's spoken text as a single chat message to a remote chat-completion endpoint and
 * speaks the reply. perform first posts a wait notice, then sets up a stream whose producer lambda
 * makes the HTTP call and either emits the first choice's content or throws a ChatException. The
 * anonymous observer turns the emitted text into a DONE voice request and any error into an ERROR
 * request.
 */
package com.telvemex.soundrecorder.actions;

import com.telvemex.soundrecorder.http.HttpMethods;
import com.telvemex.soundrecorder.model.exception.ChatException;
import com.telvemex.soundrecorder.model.request.ChatCompletion;
import com.telvemex.soundrecorder.model.request.Message;
import com.telvemex.soundrecorder.model.response.ChatChoice;
import com.telvemex.soundrecorder.model.response.ChatCompletionResponse;
import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;

import d.b.h_2;
import d.b.l;
import d.b.p.b.a_2;
import d.b.q.b_2;

import java.util.Collections;
import java.util.List;

import lombok.Data;

@Data
public class SearchAction extends BaseAction {

	private String text;

	@Override
	public void perform() {
		postDoneEvent(getString(StringRes.traffic_query_wait), "#1c98fd");

		h_2.<String>a(emitter -> {
			Message message = Message.of(text);
			ChatCompletion chatCompletion = ChatCompletion.builder().model("gpt-4o").messages(Collections.singletonList(message)).build();
			ChatCompletionResponse response = HttpMethods.getInstance().chatCompletion(chatCompletion);

			// Each failure path throws ChatException carrying a user-facing string, so onError can
			// speak that string directly.
			if (response == null) {
				throw new ChatException(getString(StringRes.error_no_result));
			}

			List<ChatChoice> choices = response.getChoices();
			if (choices == null || choices.isEmpty()) {
				throw new ChatException(getString(StringRes.error_semantic_parse));
			}

			// Only the first choice is used; any further choices are ignored.
			ChatChoice chatChoice = choices.get(0);
			if (chatChoice == null) {
				throw new ChatException(getString(StringRes.error_semantic_parse));
			}

			String content = chatChoice.getMessage().getContent();
			if (content == null || b.a.a.b.b_2.a((Object) content)) {
				throw new ChatException(getString(StringRes.error_no_result));
			}

			// Exactly one value is emitted before completion, so onNext sends a single DONE
			// request per search.
			emitter.onNext(content);
			emitter.onComplete();
		}).b(d.b.v.b_2.a())
				.c(d.b.v.b_2.a())
				.a(a_2.a())
				.a(new l<String>() {
					@Override
					public void onSubscribe(b_2 disposable) {
					}

					@Override
					public void onNext(String s) {
						VoiceRequestFactory.send(VoiceState.DONE, s);
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						// Only ChatException messages are spoken as they are; any other Throwable
						// is replaced by the generic no-result string.
						String msg = e instanceof ChatException ? e.getMessage() : SearchAction.this.getString(StringRes.error_no_result);
						VoiceRequestFactory.send(VoiceState.ERROR, msg);
					}

					@Override
					public void onComplete() {
					}
				});

	}
}
