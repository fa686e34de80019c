package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactSearchResult entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ContactSearchResult extends Editable, com.elnovio.pl.domain.contact.ContactSearchResultPublicMethods {
  EntityTypeReference<ContactSearchResult> TYPE = new EntityIntrinsicTypeReference<ContactSearchResult>("entity.ContactSearchResult");

  typekey.ContactSearchResultType getSearchResultType();

  int getTotalResults();

  void setSearchResultType(typekey.ContactSearchResultType value);

  void setTotalResults(int value);
}
