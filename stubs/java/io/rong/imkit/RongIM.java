/*
 * Stand-in for the RongCloud IM kit (io.rong.imkit), which no package registry serves and whose chat service
 * can't be reached here. connect() succeeds for any non-empty token (the user id is the token) and refuses an
 * empty one; startConversation() opens a plain conversation screen (ConversationActivity) showing the title and
 * the other side's id. disconnect() reports a lost connection to the registered status listener.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class RongIM {

	private static final RongIM instance = new RongIM();
	private static RongIMClient.ConnectionStatusListener statusListener;

	public static RongIM getInstance() {
		return instance;
	}

	public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
		if (token == null || token.equals("")) {
			callback.onTokenIncorrect();
		} else {
			// The callback runs at once, before connect returns; RongCloud's connect answers
			// later, once its server replies.
			callback.onSuccess(token);
			if (statusListener != null) {
				statusListener.onChanged(RongIMClient.ConnectionStatus.CONNECTED);
			}
		}
		return instance;
	}

	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
		statusListener = listener;
	}

	public void disconnect() {
		if (statusListener != null) {
			statusListener.onChanged(RongIMClient.ConnectionStatus.DISCONNECTED);
		}
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Intent intent = new Intent(context, ConversationActivity.class);
		intent.putExtra("targetId", targetId);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
}
