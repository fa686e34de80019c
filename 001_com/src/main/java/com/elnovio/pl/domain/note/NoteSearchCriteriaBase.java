/*
 * Gosu-published note search criteria type; all of its members come from the generated stub
 * interface.
 */
package com.elnovio.pl.domain.note;

import com.elnovio.pl.domain.note.gen.NoteSearchCriteriaBaseStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface NoteSearchCriteriaBase extends NoteSearchCriteriaBaseStubI   {

}
