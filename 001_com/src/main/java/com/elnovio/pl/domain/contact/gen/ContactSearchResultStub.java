/*
 * Holds one contact search result as a versionable bean proxy: a link to the matched Contact, a
 * result type, a search result type and a total count. Each accessor delegates to the base class
 * under a descriptor from ContactSearchResultStubI, and its cast checks the returned Object.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.tl.ContactMatchResultType;
import com.elnovio.pl.domain.contact.tl.ContactSearchResultType;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

public abstract class ContactSearchResultStub extends AbstractVersionableBeanProxy implements ContactSearchResultStubI {
  /**
   * Reads the raw Key of the Contact link, while getContact reads the same property with true to
   * get the Contact bean; both setters write that one property.
   */
  public Key getContactID() {
    return (Key) getFieldValue(CONTACT_PROP.get());
  }

  public void setContactID(Key ContactID) {
    setFieldValue(CONTACT_PROP.get(), ContactID);
  }

  public Contact getContact() {
    return (Contact) getFieldValue(CONTACT_PROP.get(), true);
  }

  public void setContact(Contact Contact) {
    setFieldValue(CONTACT_PROP.get(), Contact, true);
  }

  public void mergeImportedContact(Contact entity) {
    mergeForeignKeyBean(CONTACT_PROP.get(), entity);
  }

  public ContactMatchResultType getResultType() {
    return (ContactMatchResultType) getFieldValueForCodegen(RESULTTYPE_PROP.get());
  }

  public void setResultType(ContactMatchResultType ResultType) {
    setFieldValueForCodegen(RESULTTYPE_PROP.get(), ResultType);
  }

  public ContactSearchResultType getSearchResultType() {
    return (ContactSearchResultType) getFieldValueForCodegen(SEARCHRESULTTYPE_PROP.get());
  }

  public void setSearchResultType(ContactSearchResultType SearchResultType) {
    setFieldValueForCodegen(SEARCHRESULTTYPE_PROP.get(), SearchResultType);
  }

  /**
   * The value is an Integer that may be null, and unboxing a null to int throws
   * NullPointerException.
   */
  public Integer getTotalResults() {
    return (Integer) getFieldValueForCodegen(TOTALRESULTS_PROP.get());
  }

  public void setTotalResults(Integer TotalResults) {
    setFieldValueForCodegen(TOTALRESULTS_PROP.get(), TotalResults);
  }
}
