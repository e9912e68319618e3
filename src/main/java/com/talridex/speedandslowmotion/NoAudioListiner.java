/*
 * Callback for telling a listener to disable or enable the audio option.
 */
package com.talridex.speedandslowmotion;

public interface NoAudioListiner {
	void disableAudioOption(boolean disable);
}
