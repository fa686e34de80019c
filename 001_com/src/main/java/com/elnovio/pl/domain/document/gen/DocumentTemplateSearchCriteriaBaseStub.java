/*
 * Implements the document template search criteria: keywords, language, document type and
 * effective date. Each is read and written by property name through the inherited codegen
 * field-value methods, using the handles from DocumentTemplateSearchCriteriaBaseStubI.
 */
package com.elnovio.pl.domain.document.gen;

import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.domain.document.tl.DocumentType;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import java.util.Date;

public abstract class DocumentTemplateSearchCriteriaBaseStub extends AbstractVersionableBeanProxy implements DocumentTemplateSearchCriteriaBaseStubI {
  /**
   * Each getter casts the stored value. A null value passes through, and a stored value of another
   * type throws ClassCastException.
   */
  public String getKeywords() { return (String)getFieldValueForCodegen(KEYWORDS_PROP.get()); }

  public void setKeywords(String value) { setFieldValueForCodegen(KEYWORDS_PROP.get(), value); }

  public LanguageType getLanguage() { return (LanguageType)getFieldValueForCodegen(LANGUAGE_PROP.get()); }

  public void setLanguage(LanguageType value) { setFieldValueForCodegen(LANGUAGE_PROP.get(), value); }

  public DocumentType getType() { return (DocumentType)getFieldValueForCodegen(TYPE_PROP.get()); }

  public void setType(DocumentType value) { setFieldValueForCodegen(TYPE_PROP.get(), value); }

  /**
   * Backed by the lower-case property name effectivedate, so the accessor name follows that
   * spelling rather than camel case.
   */
  public Date getEffectivedate() { return (Date)getFieldValueForCodegen(EFFECTIVEDATE_PROP.get()); }

  public void setEffectivedate(Date value) { setFieldValueForCodegen(EFFECTIVEDATE_PROP.get(), value); }
}
