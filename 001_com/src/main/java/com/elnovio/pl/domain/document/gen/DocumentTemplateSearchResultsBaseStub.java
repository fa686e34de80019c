/*
 * Implements the fields of a document template search result: three dates, language, name,
 * template ID and document type. Each accessor reads or writes its property by name through the
 * inherited codegen field-value methods, using the handles from
 * DocumentTemplateSearchResultsBaseStubI, and casts values on read.
 */
package com.elnovio.pl.domain.document.gen;

import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.domain.document.tl.DocumentType;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import java.util.Date;

public abstract class DocumentTemplateSearchResultsBaseStub extends AbstractVersionableBeanProxy implements DocumentTemplateSearchResultsBaseStubI {
  /**
   * Each of the three date properties is stored and returned as java.util.Date. No ordering
   * between the effective, expiry and modified dates is checked here.
   */
  public Date getDateEffective() { return (Date)getFieldValueForCodegen(DATEEFFECTIVE_PROP.get()); }

  public void setDateEffective(Date value) { setFieldValueForCodegen(DATEEFFECTIVE_PROP.get(), value); }

  public Date getDateExpires() { return (Date)getFieldValueForCodegen(DATEEXPIRES_PROP.get()); }

  public void setDateExpires(Date value) { setFieldValueForCodegen(DATEEXPIRES_PROP.get(), value); }

  public Date getDateModified() { return (Date)getFieldValueForCodegen(DATEMODIFIED_PROP.get()); }

  public void setDateModified(Date value) { setFieldValueForCodegen(DATEMODIFIED_PROP.get(), value); }

  public LanguageType getLanguage() { return (LanguageType)getFieldValueForCodegen(LANGUAGE_PROP.get()); }

  public void setLanguage(LanguageType value) { setFieldValueForCodegen(LANGUAGE_PROP.get(), value); }

  public String getName() { return (String)getFieldValueForCodegen(NAME_PROP.get()); }

  public void setName(String value) { setFieldValueForCodegen(NAME_PROP.get(), value); }

  /**
   * The template ID is a String property, separate from the ID_PROP column declared on the
   * interface.
   */
  public String getTemplateID() { return (String)getFieldValueForCodegen(TEMPLATEID_PROP.get()); }

  public void setTemplateID(String value) { setFieldValueForCodegen(TEMPLATEID_PROP.get(), value); }

  public DocumentType getType() { return (DocumentType)getFieldValueForCodegen(TYPE_PROP.get()); }

  public void setType(DocumentType value) { setFieldValueForCodegen(TYPE_PROP.get(), value); }
}
