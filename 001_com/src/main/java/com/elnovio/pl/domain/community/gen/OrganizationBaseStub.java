/*
 * Implements Organization's accessors over the editable, retireable bean proxy, storing each value
 * under the property caches declared in OrganizationBaseStubI. Carrier, MasterAdmin, Name and Type
 * use the ForCodegen accessors. Contact and RootGroup are links that can be read and set either as
 * a Key or as a bean. ZonesToAdmin is an array property that is changed one element at a time.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.OrganizationZoneAdmin;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;

public abstract class OrganizationBaseStub extends AbstractEditableRetireableBeanProxy
  implements OrganizationBaseStubI
{

  public java.lang.Boolean isCarrier() {
    return (java.lang.Boolean)getFieldValueForCodegen(CARRIER_PROP.get());
  }
  public void setCarrier( java.lang.Boolean value ) {
    setFieldValueForCodegen(CARRIER_PROP.get(), 
        value);
  }

  public Key getContactID() {
    return (Key) getFieldValue(CONTACT_PROP.get());
  }
  /**
   * Writes a Key into the same Contact slot that setContact fills with a bean, so whichever setter
   * runs last determines what getContactID and getContact read.
   */
  public void setContactID( Key value ) {
    setFieldValue(CONTACT_PROP.get(), 
       (Key)value);
  }
  public com.elnovio.pl.domain.contact.Contact getContact() {
    return (com.elnovio.pl.domain.contact.Contact)getFieldValue(CONTACT_PROP.get(), true);
  }
  public void setContact( com.elnovio.pl.domain.contact.Contact value ) {
    setFieldValue(CONTACT_PROP.get(), 
        (com.elnovio.pl.domain.contact.Contact)value, true);
  }
  public void mergeImportedContact(com.elnovio.pl.domain.contact.Contact value) {
    mergeForeignKeyBean(CONTACT_PROP.get(),
        value);
  }

  public java.lang.Boolean isMasterAdmin() {
    return (java.lang.Boolean)getFieldValueForCodegen(MASTERADMIN_PROP.get());
  }
  public void setMasterAdmin( java.lang.Boolean value ) {
    setFieldValueForCodegen(MASTERADMIN_PROP.get(), 
        value);
  }

  public java.lang.String getName() {
    return (java.lang.String)getFieldValueForCodegen(NAME_PROP.get());
  }
  public void setName( java.lang.String value ) {
    setFieldValueForCodegen(NAME_PROP.get(), 
        value);
  }

  public Key getRootGroupID() {
    return (Key) getFieldValue(ROOTGROUP_PROP.get());
  }
  /**
   * As with Contact, setRootGroupID and setRootGroup write the one RootGroup slot, while
   * mergeImportedRootGroup passes an imported group to mergeForeignKeyBean instead.
   */
  public void setRootGroupID( Key value ) {
    setFieldValue(ROOTGROUP_PROP.get(), 
       (Key)value);
  }
  public com.elnovio.pl.domain.community.GroupBase getRootGroup() {
    return (com.elnovio.pl.domain.community.GroupBase)getFieldValue(ROOTGROUP_PROP.get(), true);
  }
  public void setRootGroup( com.elnovio.pl.domain.community.GroupBase value ) {
    setFieldValue(ROOTGROUP_PROP.get(), 
        (com.elnovio.pl.domain.community.GroupBase)value, true);
  }
  public void mergeImportedRootGroup(com.elnovio.pl.domain.community.GroupBase value) {
    mergeForeignKeyBean(ROOTGROUP_PROP.get(),
        value);
  }

  /**
   * Type holds a BusinessType typelist value read and written through the ForCodegen accessors.
   */
  public com.elnovio.pl.domain.community.tl.BusinessType getType() {
    return (com.elnovio.pl.domain.community.tl.BusinessType)getFieldValueForCodegen(TYPE_PROP.get());
  }
  public void setType( com.elnovio.pl.domain.community.tl.BusinessType value ) {
    setFieldValueForCodegen(TYPE_PROP.get(), 
        value);
  }

  /**
   * Reads the whole ZonesToAdmin array from the field store and casts it. Changes to the array are
   * made through addToZonesToAdmin and removeFromZonesToAdmin.
   */
  public OrganizationZoneAdmin[] getZonesToAdmin() {
    return (OrganizationZoneAdmin[]) (OrganizationZoneAdmin[]) getFieldValue(ZONESTOADMIN_PROP.get());
  }
  public void addToZonesToAdmin( OrganizationZoneAdmin element ) {
    addArrayElement( ZONESTOADMIN_PROP.get(), element );
  }
  /**
   * Resolves the key to a bean with getBundle().loadBean and then removes it the same way the
   * element overload does, so the key must identify a bean the bundle can load.
   */
  public void removeFromZonesToAdmin( Key elementID ) {
    removeArrayElement( ZONESTOADMIN_PROP.get(), getBundle().loadBean(elementID));
  }
  public void removeFromZonesToAdmin( OrganizationZoneAdmin element ) {
    removeArrayElement( ZONESTOADMIN_PROP.get(), element );
  }
}
