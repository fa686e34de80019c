/*
 * Abstract proxy for a contact match result: a Contact link plus a ContactMatchResultType typekey.
 * Both are read and written through the caches in ContactFindMatchResultStubI.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

public abstract class ContactFindMatchResultStub
  extends AbstractVersionableBeanProxy
  implements ContactFindMatchResultStubI
{
  public com.elnovio.commons.entity.Key getContactID(){
    return (com.elnovio.commons.entity.Key)getFieldValue(CONTACT_PROP.get());
  }
  /**
   * Takes a bare Key and calls setFieldValue without the true flag. setContact, by contrast,
   * passes a Contact bean with the flag; both write CONTACT_PROP.
   */
  public void setContactID(com.elnovio.commons.entity.Key value){
    setFieldValue(CONTACT_PROP.get(), value);
  }
  public com.elnovio.pl.domain.contact.Contact getContact(){
    return (com.elnovio.pl.domain.contact.Contact)getFieldValue(CONTACT_PROP.get(), true);
  }
  public void setContact(com.elnovio.pl.domain.contact.Contact value){
    setFieldValue(CONTACT_PROP.get(), value, true);
  }
  public void mergeImportedContact(com.elnovio.pl.domain.contact.Contact value){
    mergeForeignKeyBean(CONTACT_PROP.get(), value);
  }
  /**
   * ResultType goes through the codegen field path with a typekey cache, so the cast assumes the
   * stored value is a ContactMatchResultType.
   */
  public com.elnovio.pl.domain.contact.tl.ContactMatchResultType getResultType(){
    return (com.elnovio.pl.domain.contact.tl.ContactMatchResultType)getFieldValueForCodegen(RESULTTYPE_PROP.get());
  }
  public void setResultType(com.elnovio.pl.domain.contact.tl.ContactMatchResultType value){
    setFieldValueForCodegen(RESULTTYPE_PROP.get(), value);
  }
}
