/*
 * Configures BlockCanary to log under /blockcanary/performance, to treat main-thread stalls over
 * 500 ms as blocks, and to show nothing on screen.
 */
package com.zaldefen.ulifeplus;

import com.github.moduth.blockcanary.BlockCanaryContext;

public class AppBlockCanaryContext extends BlockCanaryContext {

	@Override
	public String getLogPath() {
		return "/blockcanary/performance";
	}

	@Override
	public int getConfigBlockThreshold() {
		return 500;
	}

	@Override
	public boolean isNeedDisplay() {
		return false;
	}
}
