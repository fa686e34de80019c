/*
 * Abstract base for document search criteria. Scalar filters such as author, language, name or ID,
 * section, status and type are read and written through the inherited field store, keyed by the
 * descriptors of DocumentSearchCriteriaBaseStubI. Security types are instead held as an array
 * property of DocumentSecurityTypeSearchWrapper beans, which is changed one element at a time.
 */
package com.elnovio.pl.domain.document.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.domain.document.DocumentSecurityTypeSearchWrapper;
import com.elnovio.pl.domain.document.tl.DocumentSection;
import com.elnovio.pl.domain.document.tl.DocumentStatusType;
import com.elnovio.pl.domain.document.tl.DocumentType;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

public abstract class DocumentSearchCriteriaBaseStub extends AbstractVersionableBeanProxy implements DocumentSearchCriteriaBaseStubI {

  public String getAuthor() {
    return (String)getFieldValueForCodegen(AUTHOR_PROP.get());
  }

  public void setAuthor(String value) {
    setFieldValueForCodegen(AUTHOR_PROP.get(), value);
  }

  /**
   * Reads the array property with getFieldValue, not the getFieldValueForCodegen used by the
   * scalar accessors. Elements are added and removed through the methods below.
   */
  public DocumentSecurityTypeSearchWrapper[] getDocumentSecurityTypes() {
    return (DocumentSecurityTypeSearchWrapper[]) (DocumentSecurityTypeSearchWrapper[])getFieldValue(DOCUMENTSECURITYTYPES_PROP.get());
  }

  /**
   * Appends one wrapper to the DocumentSecurityTypes array through the inherited array support.
   */
  public void addToDocumentSecurityTypes(DocumentSecurityTypeSearchWrapper element) {
    addArrayElement(DOCUMENTSECURITYTYPES_PROP.get(), element);
  }

  /**
   * Resolves the key to a bean through this object's bundle before removing it, so this overload
   * needs a bundle that can load elementID. The overload below takes the bean directly and skips
   * the lookup.
   */
  public void removeFromDocumentSecurityTypes(Key elementID) {
    removeArrayElement(DOCUMENTSECURITYTYPES_PROP.get(), getBundle().loadBean(elementID));
  }

  public void removeFromDocumentSecurityTypes(DocumentSecurityTypeSearchWrapper element) {
    removeArrayElement(DOCUMENTSECURITYTYPES_PROP.get(),element);
  }

  /**
   * A null stored value comes back as null rather than false, so check it before unboxing.
   */
  public java.lang.Boolean isIncludeObsoletes() {
    return (java.lang.Boolean)getFieldValueForCodegen(INCLUDEOBSOLETES_PROP.get());
  }

  public void setIncludeObsoletes(java.lang.Boolean value) {
    setFieldValueForCodegen(INCLUDEOBSOLETES_PROP.get(), value);
  }

  public LanguageType getLanguage() {
    return (LanguageType)getFieldValueForCodegen(LANGUAGE_PROP.get());
  }

  public void setLanguage(LanguageType value) {
    setFieldValueForCodegen(LANGUAGE_PROP.get(), value);
  }

  /**
   * NameOrID holds one text filter; this class does not split it into a name and an ID.
   */
  public String getNameOrID() {
    return (String)getFieldValueForCodegen(NAMEORID_PROP.get());
  }

  public void setNameOrID(String value) {
    setFieldValueForCodegen(NAMEORID_PROP.get(), value);
  }

  public DocumentSection getSection() {
    return (DocumentSection)getFieldValueForCodegen(SECTION_PROP.get());
  }

  public void setSection(DocumentSection value) {
    setFieldValueForCodegen(SECTION_PROP.get(), value);
  }

  public DocumentStatusType getStatus() {
    return (DocumentStatusType)getFieldValueForCodegen(STATUS_PROP.get());
  }

  public void setStatus(DocumentStatusType value) {
    setFieldValueForCodegen(STATUS_PROP.get(), value);
  }

  public DocumentType getType() {
    return (DocumentType)getFieldValueForCodegen(TYPE_PROP.get());
  }

  public void setType(DocumentType value) {
    setFieldValueForCodegen(TYPE_PROP.get(), value);
  }

}
