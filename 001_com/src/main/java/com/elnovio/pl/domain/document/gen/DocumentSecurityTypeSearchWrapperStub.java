/*
 * Implements DocumentSecurityTypeSearchWrapperStubI on top of AbstractVersionableBeanProxy. Each
 * accessor reads or writes one named property through the inherited field-value methods, using the
 * property handles the interface declares. The link to the search criteria can be read two ways:
 * as a Key or as the linked object.
 */
package com.elnovio.pl.domain.document.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.document.DocumentSearchCriteriaBase;
import com.elnovio.pl.domain.document.tl.DocumentSecurityType;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

public abstract class DocumentSecurityTypeSearchWrapperStub extends AbstractVersionableBeanProxy implements DocumentSecurityTypeSearchWrapperStubI {
  public Key getDocumentSearchCriteriaID() {
    // Casts the stored link value to Key. The same DOCUMENTSEARCHCRITERIA_PROP handle also backs
    // the two methods below.
    return (Key)getFieldValue(DOCUMENTSEARCHCRITERIA_PROP.get());
  }

  public DocumentSearchCriteriaBase getDocumentSearchCriteria() {
    // Differs from getDocumentSearchCriteriaID only by the extra true argument, and casts the
    // result to the entity type instead of Key.
    return (DocumentSearchCriteriaBase)getFieldValue(DOCUMENTSEARCHCRITERIA_PROP.get(), true);
  }

  public void setDocumentSearchCriteria(DocumentSearchCriteriaBase value) {
    setFieldValue(DOCUMENTSEARCHCRITERIA_PROP.get(), value, true);
  }

  public DocumentSecurityType getDocumentSecurityType() { return (DocumentSecurityType)getFieldValueForCodegen(DOCUMENTSECURITYTYPE_PROP.get()); }

  public void setDocumentSecurityType(DocumentSecurityType value) { setFieldValueForCodegen(DOCUMENTSECURITYTYPE_PROP.get(), value); }
}
