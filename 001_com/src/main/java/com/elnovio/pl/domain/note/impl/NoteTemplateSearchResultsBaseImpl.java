package com.elnovio.pl.domain.note.impl;

import com.elnovio.pl.domain.note.NoteTemplateSearchResultsBase;
import com.elnovio.pl.domain.note.gen.NoteTemplateSearchResultsBaseStub;

/**
 * The business method implementation for {@link com.elnovio.pl.domain.note.NoteTemplateSearchResultsBase}.
 */
public abstract class NoteTemplateSearchResultsBaseImpl extends NoteTemplateSearchResultsBaseStub
    implements NoteTemplateSearchResultsBase
{
  // empty
}
