/*
 * Abstract base for the Document entity that keeps every property in the inherited field store
 * rather than in Java fields, and supplies its event and extraction behaviour by forwarding to
 * helper objects. Each getter takes the property descriptor from the matching constant in
 * DocumentBaseStubI, reads the value through getFieldValueForCodegen and casts it to the declared
 * type. Each setter writes back through setFieldValueForCodegen. The two helpers are built on
 * first use and bound to this instance, so every event call on one document goes to the same
 * delegate and shares its state.
 */
package com.elnovio.pl.domain.document.gen;

import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.entity.EventAwareBean;
import com.elnovio.pl.system.entity.impl.EventAwareBeanImpl;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;

import java.util.Date;
import java.util.List;

public abstract class DocumentBaseStub extends AbstractEditableRetireableBeanProxy implements DocumentBaseStubI {

  /**
   * Stays null until getExtractableDelegate is first called.
   */
  private Extractable _extractable;

  /**
   * Event helper shared by all the event methods below; stays null until its first use.
   */
  private EventAwareBean _eventAwareBean;

  /**
   * Creates the extraction helper on the first call, with this document as its owner. Later calls
   * return that same object, so any state it keeps lasts for the life of this instance.
   */
  public Extractable getExtractableDelegate() {
    if (_extractable == null) {
      _extractable = new ExtractableImpl ( this );
    }
    return _extractable;
  }

  /**
   * Uses the same lazy pattern as getExtractableDelegate: the first call wraps this document in an
   * EventAwareBeanImpl and caches it in _eventAwareBean.
   */
  public EventAwareBean getEventAwareBeanDelegate() {
    if (_eventAwareBean == null) {
      _eventAwareBean = new EventAwareBeanImpl( this );
    }
    return _eventAwareBean;
  }

  // -- EventAwareBean implementation using a contained delegate

  public void addEvent( BeanEvent event ) {
    // Goes through the getter rather than the field, so the delegate exists even when this is the
    // first event call on the instance.
    getEventAwareBeanDelegate().addEvent( event );
  }

  public void addEvent( String eventName ) {
    getEventAwareBeanDelegate().addEvent( eventName );
  }

  /**
   * generateInsertEvents, generateRemoveEvents and generateUpdateEvents return the delegate's list
   * unchanged. The raw List type means callers must cast the elements themselves.
   */
  public List generateInsertEvents() {
    return getEventAwareBeanDelegate().generateInsertEvents();
  }

  public List generateRemoveEvents() {
    return getEventAwareBeanDelegate().generateRemoveEvents();
  }

  public List generateUpdateEvents() {
    return getEventAwareBeanDelegate().generateUpdateEvents();
  }

  public BeanEvent[] getEvents() {
    return getEventAwareBeanDelegate().getEvents();
  }


  public String getAuthor() {
    // Every accessor below follows this pattern. AUTHOR_PROP.get() yields the descriptor, the
    // inherited store holds the value, and the cast restores the static type. A null stored value
    // passes through the cast as null.
    return (String)getFieldValueForCodegen(AUTHOR_PROP.get());
  }

  public void setAuthor(String value) {
    setFieldValueForCodegen(AUTHOR_PROP.get(), value);
  }

  /**
   * Returns the Boolean wrapper rather than a primitive. If the stored value is null, callers that
   * unbox it in a condition must check for null first.
   */
  public java.lang.Boolean isDMS() {
    return (java.lang.Boolean)getFieldValueForCodegen(DMS_PROP.get());
  }

  public void setDMS(java.lang.Boolean value) {
    setFieldValueForCodegen(DMS_PROP.get(), value);
  }

  public Date getDateCreated() {
    return (Date)getFieldValueForCodegen(DATECREATED_PROP.get());
  }

  public void setDateCreated(Date value) {
    setFieldValueForCodegen(DATECREATED_PROP.get(), value);
  }

  public Date getDateModified() {
    return (Date)getFieldValueForCodegen(DATEMODIFIED_PROP.get());
  }

  public void setDateModified(Date value) {
    setFieldValueForCodegen(DATEMODIFIED_PROP.get(), value);
  }

  public String getDescription() {
    return (String)getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  public void setDescription(String value) {
    setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);
  }

  public String getDocUID() {
    return (String)getFieldValueForCodegen(DOCUID_PROP.get());
  }

  public void setDocUID(String value) {
    setFieldValueForCodegen(DOCUID_PROP.get(), value);
  }

  public String getDocumentIdentifier() {
    return (String)getFieldValueForCodegen(DOCUMENTIDENTIFIER_PROP.get());
  }

  public void setDocumentIdentifier(String value) {
    setFieldValueForCodegen(DOCUMENTIDENTIFIER_PROP.get(), value);
  }

  public java.lang.Boolean isInbound() {
    return (java.lang.Boolean)getFieldValueForCodegen(INBOUND_PROP.get());
  }

  public void setInbound(java.lang.Boolean value) {
    setFieldValueForCodegen(INBOUND_PROP.get(), value);
  }

  /**
   * Typekey properties such as Language are read through the same field store as plain columns;
   * only the descriptor kind declared in the interface (TypekeyPropertyInfoCache) differs.
   */
  public com.elnovio.pl.domain.community.tl.LanguageType getLanguage() {
    return (com.elnovio.pl.domain.community.tl.LanguageType)getFieldValueForCodegen(LANGUAGE_PROP.get());
  }

  public void setLanguage(com.elnovio.pl.domain.community.tl.LanguageType value) {
    setFieldValueForCodegen(LANGUAGE_PROP.get(), value);
  }

  public Integer getLoadCommandID() {
    return (Integer)getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }

  public void setLoadCommandID(Integer value) {
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
  }

  public String getMimeType() {
    return (String)getFieldValueForCodegen(MIMETYPE_PROP.get());
  }

  public void setMimeType(String value) {
    setFieldValueForCodegen(MIMETYPE_PROP.get(), value);
  }

  public String getName() {
    return (String)getFieldValueForCodegen(NAME_PROP.get());
  }

  public void setName(String value) {
    setFieldValueForCodegen(NAME_PROP.get(), value);
  }

  public java.lang.Boolean isObsolete() {
    return (java.lang.Boolean)getFieldValueForCodegen(OBSOLETE_PROP.get());
  }

  public void setObsolete(java.lang.Boolean value) {
    setFieldValueForCodegen(OBSOLETE_PROP.get(), value);
  }

  public String getPendingDocUID() {
    return (String)getFieldValueForCodegen(PENDINGDOCUID_PROP.get());
  }

  public void setPendingDocUID(String value) {
    setFieldValueForCodegen(PENDINGDOCUID_PROP.get(), value);
  }

  public String getRecipient() {
    return (String)getFieldValueForCodegen(RECIPIENT_PROP.get());
  }

  public void setRecipient(String value) {
    setFieldValueForCodegen(RECIPIENT_PROP.get(), value);
  }

  public com.elnovio.pl.domain.document.tl.DocumentSection getSection() {
    return (com.elnovio.pl.domain.document.tl.DocumentSection)getFieldValueForCodegen(SECTION_PROP.get());
  }

  public void setSection(com.elnovio.pl.domain.document.tl.DocumentSection value) {
    setFieldValueForCodegen(SECTION_PROP.get(), value);
  }

  public com.elnovio.pl.domain.document.tl.DocumentSecurityType getSecurityType() {
    return (com.elnovio.pl.domain.document.tl.DocumentSecurityType)getFieldValueForCodegen(SECURITYTYPE_PROP.get());
  }

  public void setSecurityType(com.elnovio.pl.domain.document.tl.DocumentSecurityType value) {
    setFieldValueForCodegen(SECURITYTYPE_PROP.get(), value);
  }

  public com.elnovio.pl.domain.document.tl.DocumentStatusType getStatus() {
    return (com.elnovio.pl.domain.document.tl.DocumentStatusType)getFieldValueForCodegen(STATUS_PROP.get());
  }

  public void setStatus(com.elnovio.pl.domain.document.tl.DocumentStatusType value) {
    setFieldValueForCodegen(STATUS_PROP.get(), value);
  }

  /**
   * Reads through TYPE_PROP, the descriptor of the Type typekey. It is not the interface's TYPE
   * constant, which names the entity itself.
   */
  public com.elnovio.pl.domain.document.tl.DocumentType getType() {
    return (com.elnovio.pl.domain.document.tl.DocumentType)getFieldValueForCodegen(TYPE_PROP.get());
  }

  public void setType(com.elnovio.pl.domain.document.tl.DocumentType value) {
    setFieldValueForCodegen(TYPE_PROP.get(), value);
  }

}
