/*
 * Gosu-published note template search criteria that adds only Serializable to the generated stub
 * interface, so instances can be serialized.
 */
package com.elnovio.pl.domain.note;

import com.elnovio.pl.domain.note.gen.NoteTemplateSearchCriteriaBaseStubI;

import gw.lang.PublishInGosu;

import java.io.Serializable;

@PublishInGosu
public interface NoteTemplateSearchCriteriaBase extends NoteTemplateSearchCriteriaBaseStubI, Serializable {

}
