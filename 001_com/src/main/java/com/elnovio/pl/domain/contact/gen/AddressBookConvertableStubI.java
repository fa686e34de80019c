/*
 * Contract for the address-book-convertable aspect: a type reference plus fingerprint and UID
 * string properties.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.contact.AddressBookConvertable;

import gw.entity.EntityName;

@EntityName(name="entity.AddressBookConvertable")
public interface AddressBookConvertableStubI extends Bean {

  public final static EntityIntrinsicTypeReference<AddressBookConvertable> TYPE = new EntityIntrinsicTypeReference<AddressBookConvertable>("entity.AddressBookConvertable");
  
  // dynamic property info constants
  
  public final static ColumnDynPropertyInfo ADDRESSBOOKFINGERPRINT_DYNPROP = new ColumnDynPropertyInfo("AddressBookFingerprint");
  /**
   * Unlike the address constants, these dynamic property infos carry only a name and no TYPE. The
   * stub resolves them against the owner's entity type at each access.
   */
  public final static ColumnDynPropertyInfo ADDRESSBOOKUID_DYNPROP = new ColumnDynPropertyInfo("AddressBookUID");
  
  public java.lang.String getAddressBookFingerprint();
  public void setAddressBookFingerprint(java.lang.String value);
  
  public java.lang.String getAddressBookUID();
  public void setAddressBookUID(java.lang.String value);
  
}
