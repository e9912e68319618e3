/*
 * Callbacks receiving progress percent, operation labels, completion and a restart flag.
 */
package com.talridex.speedandslowmotion;

public interface ProgressServiceListiner {
	void sendProgress(int progress);
	void sendOperation(String operation);
	void workDoneListiner(boolean finished);
	void serviceStartedagain(boolean revive);
}
