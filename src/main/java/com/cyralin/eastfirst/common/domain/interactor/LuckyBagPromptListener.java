/*
 * Listener with one no-argument callback for displaying a lucky-bag prompt.
 */
package com.cyralin.eastfirst.common.domain.interactor;

public interface LuckyBagPromptListener {

	void displeyLucklyBagPrompt();
	
}
