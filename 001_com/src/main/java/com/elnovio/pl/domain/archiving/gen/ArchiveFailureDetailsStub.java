/*
 * Backs the ArchiveFailureDetails entity's single text column by reading and writing it through
 * the bean proxy field store.
 */
package com.elnovio.pl.domain.archiving.gen;

import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

public abstract class ArchiveFailureDetailsStub extends AbstractKeyableBeanProxy
    implements ArchiveFailureDetailsStubI {

  /**
   * The field is found by the cached property info from the stub interface; the cast assumes the
   * stored value is a String.
   */
  @Override
  public java.lang.String getArchiveFailureDetails() {
    return (java.lang.String)
        getFieldValueForCodegen(ArchiveFailureDetailsStubI.ARCHIVEFAILUREDETAILS_PROP.get()
        );
  }

  @Override
  public void setArchiveFailureDetails(java.lang.String value) {
    setFieldValueForCodegen(
        ArchiveFailureDetailsStubI.ARCHIVEFAILUREDETAILS_PROP.get(),
        value
    );
  }
}
