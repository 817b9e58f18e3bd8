/*
 * Handles prompt registration by forwarding it to a LuckyBagPromptImpl, which reads and records
 * its state through the LuckyBagStatusImpl created alongside it.
 */
package com.cyralin.eastfirst.common.domain.interactor.messaging;

import com.cyralin.eastfirst.common.domain.interactor.LuckyBagPromptListener;
import com.cyralin.eastfirst.common.domain.interactor.LuckyBagPromptRegistry;

public class LuckyBagPromptDelegate implements LuckyBagPromptRegistry {
	private LuckyBagStatusImpl status = new LuckyBagStatusImpl();
	private LuckyBagPromptRegistry prompt = new LuckyBagPromptImpl(status);

	@Override
	public void registerPromptListener(LuckyBagPromptListener promptListener) {
		this.prompt.registerPromptListener(promptListener);
	}
}
