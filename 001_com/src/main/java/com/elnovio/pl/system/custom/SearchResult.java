/*
 * Gosu-published search result entity; all properties come from SearchResultStubI.
 */
package com.elnovio.pl.system.custom;

import com.elnovio.pl.system.custom.gen.SearchResultStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface SearchResult extends SearchResultStubI {

}
