/*
 * Declares the contract for a document search criteria entity: TYPE binds it to its entity name,
 * and the accessors expose the fields a search reads, from name or ID and status through language,
 * section, type and the pending and obsolete flags.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DocumentSearchCriteria entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DocumentSearchCriteria extends Editable, com.elnovio.pl.domain.document.DocumentSearchCriteriaPublicMethods {
  EntityTypeReference<DocumentSearchCriteria> TYPE = new EntityIntrinsicTypeReference<DocumentSearchCriteria>("entity.DocumentSearchCriteria");

  void addToDocumentSecurityTypes(DocumentSecurityTypeSearchWrapper value);

  String getDescription();

  gw.pl.persistence.core.Key getDocumentPublicID();

  typekey.LanguageType getLanguage();

  String getNameOrID();

  typekey.DocumentSection getSection();

  String getStatus();

  typekey.DocumentType getType();

  /**
   * Returns a Boolean object rather than a primitive, so a caller must handle null before
   * unboxing.
   */
  Boolean isIncludeObsoletes();

  Boolean isPending();
}
