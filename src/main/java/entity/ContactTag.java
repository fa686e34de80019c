/*
 * Declares the ContactTag entity as an interface extending Editable: a type reference, link and
 * typekey property references, and accessors for the tagged Contact and the tag's ContactTagType.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactTag entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ContactTag extends Editable {
  EntityTypeReference<ContactTag> TYPE = new EntityIntrinsicTypeReference<ContactTag>("entity.ContactTag");
  /**
   * Property references are keyed on TYPE, which must therefore be declared above them.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CONTACT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Contact");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> TYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Type");

  entity.Contact getContact();
  void setContact(entity.Contact value);
  typekey.ContactTagType getType();

  void setType(typekey.ContactTagType value);
}
