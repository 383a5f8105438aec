/*
 * Stand-in for the RongCloud IM conversation model (io.rong.imlib.model), which no package registry serves.
 */
package io.rong.imlib.model;

public class Conversation {

	/**
	 * Only PRIVATE exists here; RongCloud also has group and other conversation types.
	 */
	public enum ConversationType {
		PRIVATE
	}
}
