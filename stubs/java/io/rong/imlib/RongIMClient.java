/*
 * Stand-in for the RongCloud IM client SDK (io.rong.imlib), which no package registry serves.
 * Only the types that the app uses: the connect callback, its error codes, and a connection status listener.
 */
package io.rong.imlib;

public class RongIMClient {

	/**
	 * RongCloud's ErrorCode has many more values; only this one exists here.
	 */
	public enum ErrorCode {
		/** the token was empty or unknown */
		RC_CONN_USER_OR_PASSWD_ERROR
	}

	public enum ConnectionStatus {
		CONNECTED, DISCONNECTED
	}

	public interface ConnectionStatusListener {
		void onChanged(ConnectionStatus status);
	}

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}
}
