/*
 * Read-only view of note search criteria: the activity, the author, the language, the free text
 * and a topic typed as plain Object. TYPE ties it to "entity.NoteSearchCriteria".
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The NoteSearchCriteria entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface NoteSearchCriteria extends Editable {
  EntityTypeReference<NoteSearchCriteria> TYPE = new EntityIntrinsicTypeReference<NoteSearchCriteria>("entity.NoteSearchCriteria");

  Activity getActivity();

  entity.User getAuthor();

  typekey.LanguageType getLanguage();

  String getText();

  /**
   * Topic is returned as Object, so callers cast it to the type they expect.
   */
  Object getTopic();
}
