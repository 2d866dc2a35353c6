package com.telrelix.gamecenter.sdk.offline.ui.widgets.listview;

/**
 * State machine for a pull-to-refresh loading view. The owner sets a State and reports pull
 * progress through onPull.
 */
public interface ILoadingLayout {

	public enum State {
		/**
		 * Initial state
		 */
		NONE,
		/**
		 * Reset from initialized
		 */
		RESET,

		/**
		 * Being pulled, but releasing would not trigger a refresh
		 */
		PULL_TO_REFRESH,

		/**
		 * Pulled far enough that releasing triggers a refresh
		 */
		RELEASE_TO_REFRESH,

		/**
		 * Currently refreshing
		 */
		REFRESHING,

		/**
		 * Currently loading
		 */
		@Deprecated
		LOADING,

		/**
		 * There is no more data to load
		 */
		NO_MORE_DATA
	}

	/**
	 * Get the state the UI is currently in
	 *
	 * @return current state
	 * @see State
	 */
	State getState();

	/**
	 * Invoked when the refreshing view is being pulled.
	 *
	 * @param scale
	 *            Percentage of the pull
	 */
	void onPull(float scale);

	/**
	 * Set the state the UI is currently in
	 *
	 * @see State
	 */
	void setState(State newState);

	int getContentSize();
}
