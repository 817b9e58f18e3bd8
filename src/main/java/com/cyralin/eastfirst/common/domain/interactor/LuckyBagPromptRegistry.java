/*
 * Lets one LuckyBagPromptListener be registered to receive prompt requests.
 */
package com.cyralin.eastfirst.common.domain.interactor;

public interface LuckyBagPromptRegistry {
	
	void registerPromptListener(LuckyBagPromptListener listener);

}
