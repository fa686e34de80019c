package com.elnovio.pl.domain.document.impl;

import entity.DocumentSearchResult;

import gw.plugin.util.RemotableSearchResultSpec;

/**
 * A document search against a document metadata source.
 */
public interface DocumentMetadataSourceQuery {

    /**
     * Runs the search, with spec shaping the returned result.
     */
    public DocumentSearchResult execute(RemotableSearchResultSpec spec);

}
