/*
 * Backs the ArchiveFailure entity's single text column, reading and writing it through the bean
 * proxy field store by cached property info.
 */
package com.elnovio.pl.domain.archiving.gen;

import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

public abstract class ArchiveFailureStub extends AbstractKeyableBeanProxy implements ArchiveFailureStubI {

  @Override
  public java.lang.String getArchiveFailure() {
    return (java.lang.String)
        getFieldValueForCodegen(ArchiveFailureStubI.ARCHIVEFAILURE_PROP.get());
  }

  @Override
  public void setArchiveFailure(java.lang.String value) {
    setFieldValueForCodegen(
        ArchiveFailureStubI.ARCHIVEFAILURE_PROP.get(),
        value
      );
  }
}
