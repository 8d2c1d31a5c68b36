package com.galnerex.weitu.app.ui.Video;

/**
 * Controls of the inline video player: the types VideoSuperPlayer uses to talk with its play,
 * page and progress controls.
 */
public class VideoMediaController {

	/** Size of the player: full screen or within its row. */
	public enum PageType {
		EXPAND, SHRINK
	}

	/** Dragging the progress bar: START when the finger goes down, STOP when it lifts. */
	public enum ProgressState {
		START, DOING, STOP
	}

	/**
	 * What the player does when a control is used.
	 */
	public interface MediaControlImpl {
		void onPlayTurn();

		void onPageTurn();

		void onProgressTurn(ProgressState currState, int currPrecent);

		void alwaysShowController();
	}
}
