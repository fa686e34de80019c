/*
 * Exposes the UpdateDBStatisticsCommand entity's link to its load command and its two string
 * columns by reading and writing through the inherited proxy field store, keyed by the property
 * descriptors declared on the interface. The link accessors pass an extra true flag, while the
 * column accessors use the codegen get and set variants.
 */
package com.elnovio.pl.system.staging.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.staging.LoadCommand;

// WARNING! Generated code! All manual changes to this file will be lost on next generation!
public abstract class UpdateDBStatisticsCommandStub extends AbstractKeyableBeanProxy implements UpdateDBStatisticsCommandStubI {
  @Override
  public Key getLoadCommandID() {
    // Reads the same link property as getLoadCommand but without the extra flag, casting the
    // stored value to a Key.
    return (Key) getFieldValue(LOADCOMMAND_PROP.get());
  }

  @Override
  public LoadCommand getLoadCommand() {
        return (LoadCommand) getFieldValue(LOADCOMMAND_PROP.get(), true);
  }

  @Override
  public void setLoadCommand(LoadCommand value) {
    setFieldValue(LOADCOMMAND_PROP.get(), value, true);
  }

  @Override
  public java.lang.String getStatsCommand() {
    return (java.lang.String) getFieldValueForCodegen(STATSCOMMAND_PROP.get());
  }

  @Override
  public void setStatsCommand(java.lang.String value) {
    setFieldValueForCodegen(STATSCOMMAND_PROP.get(), value);
  }

  @Override
  public java.lang.String getTableName() {
    return (java.lang.String) getFieldValueForCodegen(TABLENAME_PROP.get());
  }

  @Override
  public void setTableName(java.lang.String value) {
    setFieldValueForCodegen(TABLENAME_PROP.get(), value);
  }
}
