package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactSearchCriteria entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ContactSearchCriteria extends Editable, com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods {
  EntityTypeReference<ContactSearchCriteria> TYPE = new EntityIntrinsicTypeReference<ContactSearchCriteria>("entity.ContactSearchCriteria");

  Contact getContactSubtype();

  String getFirstName();

  String getKeyword();

  gw.pl.persistence.core.Key getOfficialId();

  Object getSearchType();

  gw.pl.persistence.core.Key getTaxID();

  typekey.VendorType getVendorType();

  boolean isPreferredVendors();

  void setContactSubtype(typekey.Contact value);
}
