/*
 * Abstract base for search results that adds nothing to SearchResultStub and leaves subclasses to
 * complete it.
 */
package com.elnovio.pl.system.custom.impl;

import com.elnovio.pl.system.custom.SearchResult;
import com.elnovio.pl.system.custom.gen.SearchResultStub;

@SuppressWarnings({"serial"})
public abstract class SearchResultImpl extends SearchResultStub implements SearchResult {
}
