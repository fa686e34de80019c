/*
 * Declares a persistent contract that extends KeyableBean and AddressBookConvertablePublicMethods
 * and adds one string property, AddressBookUID, with a getter and a setter that implementing
 * entities supply.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The AddressBookConvertable entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface AddressBookConvertable extends KeyableBean, com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods {
  EntityTypeReference<AddressBookConvertable> TYPE = new EntityIntrinsicTypeReference<AddressBookConvertable>("entity.AddressBookConvertable");
  /**
   * Unlike the PROP constants of concrete entities, this reference is built from the property name
   * alone, with no owning TYPE passed in.
   */
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ADDRESSBOOKUID_DYNPROP = new com.elnovio.commons.metadata.types.LinkDynPropertyInfo("AddressBookUID");

  String getAddressBookUID();

  void setAddressBookUID(String value);
}
