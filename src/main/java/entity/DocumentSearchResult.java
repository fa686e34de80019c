package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DocumentSearchResult entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DocumentSearchResult extends Editable, com.elnovio.pl.domain.document.DocumentSearchResultPublicMethods {
  EntityTypeReference<DocumentSearchResult> TYPE = new EntityIntrinsicTypeReference<DocumentSearchResult>("entity.DocumentSearchResult");

  int getTotalResults();
}
