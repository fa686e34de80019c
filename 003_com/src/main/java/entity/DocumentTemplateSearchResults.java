package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DocumentTemplateSearchResults entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DocumentTemplateSearchResults extends Editable, com.elnovio.pl.domain.document.DocumentTemplateSearchResultsPublicMethods {
  EntityTypeReference<DocumentTemplateSearchResults> TYPE = new EntityIntrinsicTypeReference<DocumentTemplateSearchResults>("entity.DocumentTemplateSearchResults");

  typekey.LanguageType getLanguage();

  String getName();

  String getTemplateID();

  void setName(String value);

  void setTemplateID(String value);
}
