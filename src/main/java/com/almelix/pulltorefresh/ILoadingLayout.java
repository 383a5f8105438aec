package com.almelix.pulltorefresh;

/**
 * 加载布局元素接口
 */
public interface ILoadingLayout {

	/**
	 * 加载布局状态
	 */
	public enum State {
		/** Initial State*/
		NONE,
		/** When the UI is in a state which means that is already reset*/
		RESET,
		/** When the UI is in a state which means that pulling to refresh starting*/
		PULL_TO_REFRESH,
		/** is a state which means that just about to refresh*/
		RELEASE_TO_REFRESH,
		/** When the UI is in state which means that refreshing*/
		REFRESHING,
		/** When the UI is in state which means that is in loading state*/
		@Deprecated
		LOADING,
		/** When the ui is in the state which means loading with no more data*/
		NO_MORE_DATA
	}

	/**
	 * 设置加载状态
	 */
	public void setState(State state);

	/**
	 * 获取加载状态
	 */
	public State getState();

	/**
	 * 获取布局的显示的厚度大小
	 */
	public int getContentSize();
	
	/**
	 * 根据拖动量更新布局
	 */
	public void onPull(float scale);
}
