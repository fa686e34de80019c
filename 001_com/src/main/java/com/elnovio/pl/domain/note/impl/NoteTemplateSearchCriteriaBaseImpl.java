/*
 * Supplies the business logic for note template search criteria, which here is only a validation
 * that accepts any state, so no search is rejected.
 */
package com.elnovio.pl.domain.note.impl;

import com.elnovio.pl.domain.note.NoteTemplateSearchCriteriaBase;
import com.elnovio.pl.domain.note.gen.NoteTemplateSearchCriteriaBaseStub;

/**
 * The business method implementation for {@link com.elnovio.pl.domain.note.NoteTemplateSearchCriteriaBase}.
 */
public abstract class NoteTemplateSearchCriteriaBaseImpl extends NoteTemplateSearchCriteriaBaseStub
    implements NoteTemplateSearchCriteriaBase
{
  @Override
  public boolean validate() {
    return true;
  }
}
