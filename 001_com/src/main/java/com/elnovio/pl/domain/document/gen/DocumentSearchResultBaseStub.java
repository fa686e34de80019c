/*
 * Abstract base for a document search result that keeps its TotalResults count in the inherited
 * field store, read and written through TOTALRESULTS_PROP.
 */
package com.elnovio.pl.domain.document.gen;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

public abstract class DocumentSearchResultBaseStub extends AbstractVersionableBeanProxy implements DocumentSearchResultBaseStubI {

  public Integer getTotalResults() {
    return (Integer)getFieldValueForCodegen(TOTALRESULTS_PROP.get());
  }

  public void setTotalResults(Integer value) {
    setFieldValueForCodegen(TOTALRESULTS_PROP.get(), value);
  }

}
