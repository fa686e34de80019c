/*
 * Implements the UpgradeRowCount accessors on AbstractKeyableBeanProxy. The table name and the row
 * counts before, after and changed are read and written through the proxy's field helpers, using
 * descriptors from UpgradeRowCountStubI. A link to the owning UpgradeInstance can be read as a key
 * or as a bean. Unlike the phase and step classes, it keeps no timing delegate.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.upgrader.UpgradeInstance;

public abstract class UpgradeRowCountStub extends AbstractKeyableBeanProxy implements UpgradeRowCountStubI // base entity type "entity.KeyableBean"
{

  @Override
  public Integer getRowCountAfterUpgrade()
  {
    return (Integer)getFieldValueForCodegen(ROWCOUNTAFTERUPGRADE_PROP.get());
  }

  @Override
  public void setRowCountAfterUpgrade(Integer value)
  {
    setFieldValueForCodegen(ROWCOUNTAFTERUPGRADE_PROP.get(), value);
  }

  @Override
  public Integer getRowCountBeforeUpgrade()
  {
    return (Integer)getFieldValueForCodegen(ROWCOUNTBEFOREUPGRADE_PROP.get());
  }

  @Override
  public void setRowCountBeforeUpgrade(Integer value)
  {
    setFieldValueForCodegen(ROWCOUNTBEFOREUPGRADE_PROP.get(), value);
  }

  /**
   * The change count is a separately stored field. Nothing here computes it from the before and
   * after counts, so it holds only what was last set.
   */
  @Override
  public Integer getRowCountChange()
  {
    return (Integer)getFieldValueForCodegen(ROWCOUNTCHANGE_PROP.get());
  }

  @Override
  public void setRowCountChange(Integer value)
  {
    setFieldValueForCodegen(ROWCOUNTCHANGE_PROP.get(), value);
  }

  @Override
  public String getTableName()
  {
    return (String)getFieldValueForCodegen(TABLENAME_PROP.get());
  }

  @Override
  public void setTableName(String value)
  {
    setFieldValueForCodegen(TABLENAME_PROP.get(), value);
  }

  @Override
  public Key getUpgradeInstanceID()
  {
    // Without the flag, the link read returns the Key. With the flag, as in the method below, it
    // returns the UpgradeInstance bean.
    return (Key)getFieldValue(UPGRADEINSTANCE_PROP.get());
  }

  @Override
  public UpgradeInstance getUpgradeInstance()
  {
    return (UpgradeInstance)getFieldValue(UPGRADEINSTANCE_PROP.get(), true);
  }

  @Override
  public void setUpgradeInstance(UpgradeInstance value)
  {
    setFieldValue(UPGRADEINSTANCE_PROP.get(), value, true);
  }
}
