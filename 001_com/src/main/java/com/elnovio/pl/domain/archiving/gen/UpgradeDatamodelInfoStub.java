/*
 * Backs the UpgradeDatamodelInfo entity's integer version columns and its LoadCommandID. Each
 * accessor reads or writes the bean proxy field store through the matching cached property info,
 * and any value may be null.
 */
package com.elnovio.pl.domain.archiving.gen;

import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

public abstract class UpgradeDatamodelInfoStub extends AbstractKeyableBeanProxy
    implements UpgradeDatamodelInfoStubI {

  /**
   * Each getter casts the stored value to Integer, so the column must hold integers or be empty.
   */
  @Override
  public java.lang.Integer getApplicationMajorVers() {
    return (java.lang.Integer)
        getFieldValueForCodegen(
            UpgradeDatamodelInfoStubI.APPLICATIONMAJORVERS_PROP.get()
          );
  }

  @Override
  public void setApplicationMajorVers(java.lang.Integer value) {
    setFieldValueForCodegen(
        UpgradeDatamodelInfoStubI.APPLICATIONMAJORVERS_PROP.get(),
        value
      );
  }

  @Override
  public java.lang.Integer getApplicationMinorVers() {
    return (java.lang.Integer)
        getFieldValueForCodegen(
            UpgradeDatamodelInfoStubI.APPLICATIONMINORVERS_PROP.get()
          );
  }

  @Override
  public void setApplicationMinorVers(java.lang.Integer value) {
    setFieldValueForCodegen(
        UpgradeDatamodelInfoStubI.APPLICATIONMINORVERS_PROP.get(),
        value
      );
  }

  @Override
  public java.lang.Integer getExtensionsVers() {
    return (java.lang.Integer)
        getFieldValueForCodegen(
            UpgradeDatamodelInfoStubI.EXTENSIONSVERS_PROP.get()
          );
  }

  @Override
  public void setExtensionsVers(java.lang.Integer value) {
    setFieldValueForCodegen(
        UpgradeDatamodelInfoStubI.EXTENSIONSVERS_PROP.get(),
        value
      );
  }

  /**
   * Read through the same field store as the version columns.
   */
  @Override
  public java.lang.Integer getLoadCommandID() {
    return (java.lang.Integer)
        getFieldValueForCodegen(
            UpgradeDatamodelInfoStubI.LOADCOMMANDID_PROP.get()
          );
  }

  /**
   * The setter has no override marker because the stub interface declares only the getter for this
   * column.
   */
  public void setLoadCommandID(java.lang.Integer value) {
    setFieldValueForCodegen(
        UpgradeDatamodelInfoStubI.LOADCOMMANDID_PROP.get(),
        value
      );
  }

  @Override
  public java.lang.Integer getPlatformMajorVers() {
    return (java.lang.Integer)
        getFieldValueForCodegen(
            UpgradeDatamodelInfoStubI.PLATFORMMAJORVERS_PROP.get()
          );
  }

  @Override
  public void setPlatformMajorVers(java.lang.Integer value) {
    setFieldValueForCodegen(
        UpgradeDatamodelInfoStubI.PLATFORMMAJORVERS_PROP.get(),
        value
      );
  }

  @Override
  public java.lang.Integer getPlatformMinorVers() {
    return (java.lang.Integer)
        getFieldValueForCodegen(
            UpgradeDatamodelInfoStubI.PLATFORMMINORVERS_PROP.get()
          );
  }

  @Override
  public void setPlatformMinorVers(java.lang.Integer value) {
    setFieldValueForCodegen(
        UpgradeDatamodelInfoStubI.PLATFORMMINORVERS_PROP.get(),
        value
      );
  }
}
