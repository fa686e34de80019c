/*
 * Abstract proxy for the ContactContact entity, holding two Contact links (SourceContact and
 * RelatedContact), a ContactRel relationship typekey, and two plain columns. Field accessors pass
 * the property caches declared in ContactContactStubI to the base class's field read and write
 * calls. Behaviour from the mixed-in interfaces is forwarded to helper objects. Each helper is
 * built the first time its getter is called, takes this proxy as its owner, and is kept in a
 * private field for the rest of the instance's life.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

public abstract class ContactContactStub
  extends AbstractVersionableBeanProxy
  implements ContactContactStubI
{
  /**
   * Builds the CommonContactContact delegate on the first call and returns that same instance on
   * every later call. The five bidi and other-contact methods below all go through it, so they
   * share whatever state it holds.
   */
  public com.elnovio.pl.domain.contact.CommonContactContact getCommonContactContactDelegate(){
    if(_commonContactContact == null){
      _commonContactContact = new com.elnovio.pl.domain.contact.impl.CommonContactContactImpl(this);
    }
    return _commonContactContact;
  }
  /**
   * Each of the next five methods passes its arguments unchanged to the delegate, so the result
   * for a given this1 comes entirely from that one object.
   */
  public typekey.ContactBidiRel getCommonBidiRel(com.elnovio.pl.domain.contact.CommonContact this1){
    return getCommonContactContactDelegate().getCommonBidiRel(this1);
  }
  public com.elnovio.pl.domain.contact.CommonContact getOtherCommonContact(com.elnovio.pl.domain.contact.CommonContact this1){
    return getCommonContactContactDelegate().getOtherCommonContact(this1);
  }
  public gw.lang.reflect.IType getOtherCommonContactType(com.elnovio.pl.domain.contact.CommonContact this1){
    return getCommonContactContactDelegate().getOtherCommonContactType(this1);
  }
  public void setCommonBidiRel(com.elnovio.pl.domain.contact.CommonContact this1,typekey.ContactBidiRel typelistParam1){
    getCommonContactContactDelegate().setCommonBidiRel(this1,typelistParam1);
  }
  public void setOtherCommonContact(com.elnovio.pl.domain.contact.CommonContact this1,com.elnovio.pl.domain.contact.CommonContact interfaceParam1){
    getCommonContactContactDelegate().setOtherCommonContact(this1,interfaceParam1);
  }
  /**
   * The Extractable, OverlapTable and AddressBookLinkable delegates use the same create-once
   * pattern. Each is allocated only when its getter is first called, so an instance that never
   * calls one never builds it.
   */
  public com.elnovio.pl.domain.extract.Extractable getExtractableDelegate(){
    if(_extractable == null){
      _extractable = new com.elnovio.pl.domain.extract.impl.ExtractableImpl(this);
    }
    return _extractable;
  }
  public com.elnovio.pl.domain.archiving.OverlapTable getOverlapTableDelegate(){
    if(_overlapTable == null){
      _overlapTable = new com.elnovio.pl.domain.archiving.impl.OverlapTableImpl(this);
    }
    return _overlapTable;
  }
  public com.elnovio.pl.domain.contact.AddressBookLinkable getAddressBookLinkableDelegate(){
    if(_addressBookLinkable == null){
      _addressBookLinkable = new com.elnovio.pl.domain.contact.impl.AddressBookLinkableImpl(this);
    }
    return _addressBookLinkable;
  }
  public com.elnovio.pl.domain.contact.ContactContactGosuAspect getContactContactGosuAspectDelegate(){
    if(_contactContactGosuAspect == null){
      _contactContactGosuAspect = new com.elnovio.pl.domain.contact.impl.ContactContactGosuAspectImpl(this);
    }
    return _contactContactGosuAspect;
  }
  /**
   * Returns the very same cached aspect object as getContactContactGosuAspectDelegate, so both
   * getters see shared aspect state.
   */
  public com.elnovio.pl.domain.contact.ContactContactGosuAspect getGosuAspect(){
    return getContactContactGosuAspectDelegate();
  }
  /**
   * Plain columns are read and written through getFieldValueForCodegen and setFieldValueForCodegen
   * with the interface's cache. The cast here assumes the AddressBookUID column holds a String.
   */
  public String getAddressBookUID(){
    return (String)getFieldValueForCodegen(ADDRESSBOOKUID_PROP.get());
  }
  public void setAddressBookUID(String value){
    setFieldValueForCodegen(ADDRESSBOOKUID_PROP.get(), value);
  }
  /**
   * setLoadCommandID is public on this class but is not declared in ContactContactStubI, so a
   * caller typed only by the interface cannot reach it.
   */
  public Integer getLoadCommandID(){
    return (Integer)getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }
  public void setLoadCommandID(Integer value){
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
  }
  /**
   * RelatedContact is read two ways from one property. Without the flag, the value is cast to a
   * Key, the stored reference. With true, as in getRelatedContact, it is cast to the Contact bean
   * itself.
   */
  public com.elnovio.commons.entity.Key getRelatedContactID(){
    return (com.elnovio.commons.entity.Key)getFieldValue(RELATEDCONTACT_PROP.get());
  }
  public com.elnovio.pl.domain.contact.Contact getRelatedContact(){
    return (com.elnovio.pl.domain.contact.Contact)getFieldValue(RELATEDCONTACT_PROP.get(), true);
  }
  public void setRelatedContact(com.elnovio.pl.domain.contact.Contact value){
    setFieldValue(RELATEDCONTACT_PROP.get(), value, true);
  }
  /**
   * Uses mergeForeignKeyBean rather than setFieldValue on the same RELATEDCONTACT_PROP.
   * SourceContact below has the matching pair.
   */
  public void mergeImportedRelatedContact(com.elnovio.pl.domain.contact.Contact value){
    mergeForeignKeyBean(RELATEDCONTACT_PROP.get(), value);
  }
  /**
   * Relationship is a typekey property, since RELATIONSHIP_PROP is a TypekeyPropertyInfoCache, yet
   * it goes through the same codegen field path as the plain columns.
   */
  public com.elnovio.pl.domain.contact.tl.ContactRel getRelationship(){
    return (com.elnovio.pl.domain.contact.tl.ContactRel)getFieldValueForCodegen(RELATIONSHIP_PROP.get());
  }
  public void setRelationship(com.elnovio.pl.domain.contact.tl.ContactRel value){
    setFieldValueForCodegen(RELATIONSHIP_PROP.get(), value);
  }
  /**
   * SourceContact mirrors RelatedContact: an ID getter returning a Key, a bean getter and a setter
   * that pass true, and an import merge.
   */
  public com.elnovio.commons.entity.Key getSourceContactID(){
    return (com.elnovio.commons.entity.Key)getFieldValue(SOURCECONTACT_PROP.get());
  }
  public com.elnovio.pl.domain.contact.Contact getSourceContact(){
    return (com.elnovio.pl.domain.contact.Contact)getFieldValue(SOURCECONTACT_PROP.get(), true);
  }
  public void setSourceContact(com.elnovio.pl.domain.contact.Contact value){
    setFieldValue(SOURCECONTACT_PROP.get(), value, true);
  }
  public void mergeImportedSourceContact(com.elnovio.pl.domain.contact.Contact value){
    mergeForeignKeyBean(SOURCECONTACT_PROP.get(), value);
  }
  /**
   * The delegate fields start null and are filled only by their getters, so each holds at most one
   * object per proxy instance.
   */
  private com.elnovio.pl.domain.contact.CommonContactContact _commonContactContact;
  private Extractable _extractable;
  private com.elnovio.pl.domain.archiving.OverlapTable _overlapTable;
  private com.elnovio.pl.domain.contact.AddressBookLinkable _addressBookLinkable;
  private com.elnovio.pl.domain.contact.ContactContactGosuAspect _contactContactGosuAspect;
}
