/*
 * Abstract proxy base for the ContactAddress entity, which links a Contact to an AddressBase and
 * carries an address-book UID and a load command ID. Values are read and written through the
 * inherited field methods, using the property caches of ContactAddressStubI. Four helper objects
 * are created lazily around this proxy and cached for its lifetime.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.archiving.OverlapTable;
import com.elnovio.pl.domain.archiving.impl.OverlapTableImpl;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.AddressBookLinkable;
import com.elnovio.pl.domain.contact.CommonContactAddress;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.impl.AddressBookLinkableImpl;
import com.elnovio.pl.domain.contact.impl.CommonContactAddressImpl;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

public abstract class ContactAddressStub extends AbstractVersionableBeanProxy implements ContactAddressStubI {

  /**
   * Each delegate field stays null until its getter first runs. The getter then builds the
   * implementation around this proxy and returns that same instance on every later call.
   */
  private CommonContactAddress _commonContactAddress;
  private Extractable _extractable;
  private OverlapTable _overlapTable;
  private AddressBookLinkable _addressBookLinkable;

  public CommonContactAddress getCommonContactAddressDelegate() {
    if( _commonContactAddress == null ) { _commonContactAddress = new CommonContactAddressImpl( this ); }
    return _commonContactAddress;
  }

  public Extractable getExtractableDelegate() {
    if( _extractable == null ) { _extractable = new ExtractableImpl( this ); }
    return _extractable;
  }

  public OverlapTable getOverlapTableDelegate() {
    if( _overlapTable == null ) { _overlapTable = new OverlapTableImpl( this ); }
    return _overlapTable;
  }

  public AddressBookLinkable getAddressBookLinkableDelegate() {
    if( _addressBookLinkable == null ) { _addressBookLinkable = new AddressBookLinkableImpl( this ); }
    return _addressBookLinkable;
  }


  public String getAddressBookUID() {
    return (String) getFieldValueForCodegen( ADDRESSBOOKUID_PROP.get() );
  }

  public void setAddressBookUID( String value ) {
    setFieldValueForCodegen( ADDRESSBOOKUID_PROP.get(), value );
  }

  /**
   * The Address and Contact links each offer a raw Key form and a bean form over the same link
   * cache; the bean form passes true.
   */
  public Key getAddressID() {
    return (Key) getFieldValue( ADDRESS_PROP.get() );
  }

  public void setAddressID( Key value ) {
    setFieldValue( ADDRESS_PROP.get(), value );
  }

  public AddressBase getAddress() {
    return (AddressBase) getFieldValue( ADDRESS_PROP.get(), true );
  }

  public void setAddress( AddressBase value ) {
    setFieldValue( ADDRESS_PROP.get(), value, true );
  }

  public void mergeImportedAddress( AddressBase value ) {
    mergeForeignKeyBean( ADDRESS_PROP.get(), value);
  }

  /**
   * No setContactID exists, so the contact link can be changed only through setContact or
   * mergeImportedContact.
   */
  public Key getContactID() {
    return (Key) getFieldValue( CONTACT_PROP.get());
  }

  public Contact getContact() {
    return (Contact) getFieldValue( CONTACT_PROP.get(), true );
  }

  public void setContact( Contact value ) {
    setFieldValue( CONTACT_PROP.get(), value, true );
  }

  /**
   * Merges an imported Contact into the link via mergeForeignKeyBean rather than the plain set
   * path.
   */
  public void mergeImportedContact( Contact value ) {
    mergeForeignKeyBean( CONTACT_PROP.get(), value);
  }

  public Integer getLoadCommandID() {
    return (Integer) getFieldValueForCodegen( LOADCOMMANDID_PROP.get() );
  }

  /**
   * This setter is public here, but ContactAddressStubI declares only getLoadCommandID, so callers
   * holding the interface type cannot set it.
   */
  public void setLoadCommandID( Integer value ) {
    setFieldValueForCodegen( LOADCOMMANDID_PROP.get(), value );
  }
}
