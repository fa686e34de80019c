package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The OrganizationSearchCriteria entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface OrganizationSearchCriteria extends Editable {
  EntityTypeReference<OrganizationSearchCriteria> TYPE = new EntityIntrinsicTypeReference<OrganizationSearchCriteria>("entity.OrganizationSearchCriteria");

  String getContactCity();

  typekey.Country getContactCountry();

  String getContactName();

  String getContactPostal();

  typekey.State getContactState();

  String getName();

  Object getType();

  boolean isCarrier();

  void setName(String value);
}
