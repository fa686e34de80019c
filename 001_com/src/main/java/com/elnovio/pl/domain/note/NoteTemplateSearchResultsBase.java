/*
 * Gosu-published note template search results type with no members beyond its generated stub
 * interface.
 */
package com.elnovio.pl.domain.note;

import com.elnovio.pl.domain.note.gen.NoteTemplateSearchResultsBaseStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface NoteTemplateSearchResultsBase extends NoteTemplateSearchResultsBaseStubI {

}
