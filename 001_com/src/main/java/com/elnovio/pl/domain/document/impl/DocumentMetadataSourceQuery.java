/*
 * Runs a metadata-source document search shaped by the spec's paging, sorting and count options.
 */
package com.elnovio.pl.domain.document.impl;

import com.elnovio.pl.domain.document.DocumentSearchResultBase;

import gw.plugin.util.RemotableSearchResultSpec;

public interface DocumentMetadataSourceQuery {
    DocumentSearchResultBase execute(RemotableSearchResultSpec spec);
}
