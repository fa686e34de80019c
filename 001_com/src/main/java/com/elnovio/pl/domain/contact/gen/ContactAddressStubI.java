/*
 * Declares the ContactAddress entity contract: its TYPE reference, static property caches for each
 * stored property, and accessors for the address-book UID, the Address and Contact links, and the
 * load command ID. It combines the address-book, common contact address, extraction, overlap-table
 * and versioning bean interfaces.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.archiving.OverlapTable;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.AddressBookLinkable;
import com.elnovio.pl.domain.contact.CommonContactAddress;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactAddress;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

@EntityName(name = "entity.ContactAddress")
public interface ContactAddressStubI extends AddressBookLinkable, CommonContactAddress, Extractable, OverlapTable, VersionableBean {

  /**
   * Must precede the caches below, because they take TYPE in their constructors and interface
   * fields initialize in textual order.
   */
  EntityIntrinsicTypeReference<ContactAddress> TYPE = new EntityIntrinsicTypeReference<ContactAddress>("entity.ContactAddress");

  ColumnPropertyInfoCache ADDRESSBOOKUID_PROP = new ColumnPropertyInfoCache( ContactAddressStubI.TYPE, "AddressBookUID" );
  /**
   * Link caches back the Address and Contact relations; the rest are column caches for plain
   * stored values.
   */
  LinkPropertyInfoCache ADDRESS_PROP = new LinkPropertyInfoCache( ContactAddressStubI.TYPE, "Address" );
  /**
   * Admin, ArchivePartition, BeanVersion and ID have caches but no accessors declared here.
   */
  ColumnPropertyInfoCache ADMIN_PROP = new ColumnPropertyInfoCache( ContactAddressStubI.TYPE, "Admin" );
  ColumnPropertyInfoCache ARCHIVEPARTITION_PROP = new ColumnPropertyInfoCache( ContactAddressStubI.TYPE, "ArchivePartition" );
  ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache( ContactAddressStubI.TYPE, "BeanVersion" );
  LinkPropertyInfoCache CONTACT_PROP = new LinkPropertyInfoCache( ContactAddressStubI.TYPE, "Contact" );
  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache( ContactAddressStubI.TYPE, "ID" );
  ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache( ContactAddressStubI.TYPE, "LoadCommandID" );


  public String getAddressBookUID();
  public void setAddressBookUID( String value );

  public Key getAddressID();
  public void setAddressID( Key value );

  public AddressBase getAddress();
  public void setAddress( AddressBase value );
  public void mergeImportedAddress( AddressBase value );

  /**
   * Contact has an ID getter but, unlike Address, no ID setter.
   */
  public Key getContactID();

  public Contact getContact();
  public void setContact( Contact value );
  public void mergeImportedContact( Contact value );

  /**
   * Read-only at this interface; ContactAddressStub adds a public setter that is not declared
   * here.
   */
  public Integer getLoadCommandID();
}
