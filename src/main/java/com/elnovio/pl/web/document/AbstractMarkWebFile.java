package com.elnovio.pl.web.document;

import gw.api.web.WebFile;

public abstract class AbstractMarkWebFile implements WebFile {
	private int _markCount;

	@Override
	public void markResources() {
	    _markCount++;
	}

    @Override
	public void unmarkResources() {
	    _markCount--;
	}

	/**
	 * Release is deferred while marks are outstanding; releaseResources does nothing unless every
	 * markResources call has been matched by unmarkResources.
	 */
	@Override
	public final void releaseResources() {
	    if (_markCount == 0) {
	        actuallyReleaseResources();
	    }
	}

	/*
	 * The method the subclasses override that does the real release resources
	 */
	
	protected abstract void actuallyReleaseResources();
}
