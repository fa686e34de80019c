/*
 * Generated base for the address-book-convertable aspect. It attaches to an owning bean and reads
 * and writes the fingerprint and UID properties on that owner.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.pl.domain.contact.AddressBookConvertable;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IEntityType;

public abstract class AddressBookConvertableStub extends AspectBase implements AddressBookConvertableStubI {

  protected AddressBookConvertableStub(final AddressBookConvertable owner) {
    // The owner must be a BeanProxy at runtime; any other implementation fails here with
    // ClassCastException.
    super((BeanProxy) owner);
  }

  public IEntityType getEntityIntrinsicType() {
    return AddressBookConvertableStubI.TYPE.get();
  }

  public AddressBookConvertable getOwner() {
    return (AddressBookConvertable) super.getOwner();
  }

  public java.lang.String getAddressBookFingerprint() {
    // The property is resolved against the owner's entity type on each call, not against this
    // aspect's TYPE, so the same aspect code serves whichever entity owns it.
    return (java.lang.String) getFieldValueForCodegen(ADDRESSBOOKFINGERPRINT_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }

  public void setAddressBookFingerprint(final java.lang.String value) {
    setFieldValueForCodegen(ADDRESSBOOKFINGERPRINT_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }

  public java.lang.String getAddressBookUID() {
    return (java.lang.String) getFieldValueForCodegen(ADDRESSBOOKUID_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }

  public void setAddressBookUID(final java.lang.String value) {
    setFieldValueForCodegen(ADDRESSBOOKUID_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }

}
