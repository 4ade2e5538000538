/*
 * Progress monitor for headless runs: it logs each status message at info level, ignores amounts
 * of work done, and never reports a cancellation.
 */
package com.zallador.collector.headless.app;

import com.zallador.archiver.ProgressMonitor;

import org.apache.log4j.Logger;

class ConsoleProgressMonitor implements ProgressMonitor {

	private static final Logger LOG = Logger.getLogger(ConsoleProgressMonitor.class);

	@Override
	public void workDone(Double work) {
		// do nothing
	}

	@Override
	public void updateMessage(String message) {
		LOG.info(message);
	}

	@Override
	public boolean operationCanceled() {
		// Always false, so callers that poll for cancellation run to completion.
		return false;
	}

}
