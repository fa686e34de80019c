package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The NoteTemplateSearchCriteria entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface NoteTemplateSearchCriteria extends Editable {
  EntityTypeReference<NoteTemplateSearchCriteria> TYPE = new EntityIntrinsicTypeReference<NoteTemplateSearchCriteria>("entity.NoteTemplateSearchCriteria");
}
