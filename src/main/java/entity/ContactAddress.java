/*
 * Declares the ContactAddress entity: its type reference, a link-property reference for Address,
 * and the matching getter and setter.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactAddress entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ContactAddress extends Editable, CommonContactAddress {
  /**
   * TYPE must stay above ADDRESS_PROP, which reads it during interface initialization in textual
   * order.
   */
  EntityTypeReference<ContactAddress> TYPE = new EntityIntrinsicTypeReference<ContactAddress>("entity.ContactAddress");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ADDRESS_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Address");

  Address getAddress();

  void setAddress(Address value);
}
