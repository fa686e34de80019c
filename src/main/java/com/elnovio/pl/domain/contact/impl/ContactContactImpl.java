/*
 * Proxy for a ContactContact link entity, which ties a source contact to a related contact through
 * a ContactRel. It maps the generic source and target accessors onto the entity's SourceContact
 * and RelatedContact fields. Queries that depend on which side the caller stands on, such as the
 * other contact or the relationship as seen from one end, go to a CommonContactContactImpl built
 * on the same owner. Before insertion the proxy asks that delegate to resolve duplicates in the
 * bundle. The Contact-typed methods wrap the CommonContact-typed ones, adding casts.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ContactContactPublicMethods;
import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.CommonContact;
import entity.Contact;
import entity.ContactContact;

import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IType;

import typekey.ContactBidiRel;
import typekey.ContactRel;

public class ContactContactImpl extends AbstractVersionableBeanProxy implements InsertCallback, CommonContactContactImplCallback, ContactContactPublicMethods {
  /**
   * Created once per proxy over the same owner entity; all side-relative logic lives there.
   */
  private final CommonContactContactImpl _commonContactContactDelegate;

  public ContactContactImpl( ContactContact owner ) {
    super( owner );
    _commonContactContactDelegate = new CommonContactContactImpl( owner );
  }

  @Override
  protected ContactContact getOwner() {
    return (ContactContact)super.getOwner();
  }

  /**
   * Runs as an InsertCallback before the entity is inserted; the duplicate handling belongs
   * entirely to the delegate.
   */
  public void beforeInsert() {
    _commonContactContactDelegate.resolveDuplicateInBundle();
  }

  public CommonContact getSourceCommonContact() {
    return getOwner().getSourceContact();
  }

  public void setSourceCommonContact( CommonContact scContact ) {
    // Casts to Contact, so passing any other CommonContact subtype throws ClassCastException; the
    // target setter below behaves the same way.
    getOwner().setSourceContact( (Contact)scContact );
  }

  public void setTargetCommonContact( CommonContact comComTarget ) {
    getOwner().setRelatedContact( (Contact)comComTarget );
  }

  public void setRelationship( typekey.ContactRel newValue ) {
    getOwner().setRelationship( newValue );
  }

  public CommonContact getTargetCommonContact() {
    return getOwner().getRelatedContact();
  }

  public typekey.ContactRel getRelationship() {
    return getOwner().getRelationship();
  }

  /**
   * Returns link property metadata for the two ends, not their values, so callers can refer to the
   * source and related fields without hard-coding this subtype's field names.
   */
  public ILinkPropertyInfo getSourceContactProperty() {
    return ContactContact.SOURCECONTACT_PROP.get();
  }

  public ILinkPropertyInfo getTargetContactProperty() {
    return ContactContact.RELATEDCONTACT_PROP.get();
  }

  /**
   * Looks up the globally registered configuration on each call, so it yields null until that
   * configuration has been started.
   */
  public ContactRelationshipConfigFile getContactRelationshipConfig() {
    return PLDependencies.getContactConfiguration().getContactRelationshipConfigFile();
  }

  public void setOtherContact( Contact primaryContact, Contact otherContact ) {
    setOtherCommonContact( primaryContact, otherContact );
  }

  public Contact getOtherContact( Contact primaryContact ) {
    return (Contact)getOtherCommonContact( primaryContact );
  }

  public void setBidiRel( Contact primaryContact, ContactBidiRel contactBidiRel ) {
    setCommonBidiRel( primaryContact, contactBidiRel );
  }

  public ContactBidiRel getBidiRel( Contact primaryContact ) {
    return getCommonBidiRel( primaryContact );
  }

  public CommonContact getOtherCommonContact( CommonContact primaryContact ) {
    return _commonContactContactDelegate.getOtherCommonContact( primaryContact );
  }

  public ContactBidiRel getCommonBidiRel( CommonContact primaryContact ) {
    return _commonContactContactDelegate.getCommonBidiRel( primaryContact );
  }

  public gw.lang.reflect.IType getOtherCommonContactType( CommonContact primaryContact ) {
    // When the delegate returns null, falls back to the Contact entity type, since both ends of
    // this link are typed as Contact.
    gw.lang.reflect.IType type = _commonContactContactDelegate.getOtherCommonContactType( primaryContact );
    if ( type == null ) {
      type = entity.Contact.TYPE.get();
    }
    return type;
  }

  public void setOtherCommonContact( CommonContact primaryContact, CommonContact otherContact ) {
    _commonContactContactDelegate.setOtherCommonContact( primaryContact, otherContact );
  }

  public void setCommonBidiRel( CommonContact primaryContact, ContactBidiRel contactBidiRel ) {
    _commonContactContactDelegate.setCommonBidiRel( primaryContact, contactBidiRel );
  }

  /**
   * Unlike the other delegating methods, this one takes the other contact plus a known
   * relationship type and forwards both unchanged.
   */
  public ContactBidiRel getOtherBidiRel( CommonContact otherContact, ContactBidiRel bidiRel ) {
    return _commonContactContactDelegate.getOtherBidiRel( otherContact, bidiRel );
  }
}
