/*
 * Implements the statement entity's accessors by routing each get and set through the bean proxy,
 * using the property descriptors declared on TableUpdateStatsStatementStubI. Column and typekey
 * fields go through the codegen field-value methods. The TableUpdateStats link has both a raw key
 * getter and an object getter and setter. The class is abstract, so it cannot be instantiated
 * directly.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.TableUpdateStats;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.typelist.tl.TableUpdateStatsType;

/** 
 * The specific statement that is used to generate statistics on this table.
 */
@SuppressWarnings("all")
public abstract class TableUpdateStatsStatementStub
    extends AbstractKeyableBeanProxy
    implements TableUpdateStatsStatementStubI
{


  public String getObjectName() {
    return (String)getFieldValueForCodegen(OBJECTNAME_PROP.get());
  }

  public void setObjectName(String value) {
    setFieldValueForCodegen(OBJECTNAME_PROP.get(), value);
  }

  /**
   * The link is read without the extra true flag, so this returns the stored Key rather than the
   * linked object.
   */
  public Key getTableUpdateStatsID() {
    return (Key)getFieldValue(TABLEUPDATESTATS_PROP.get());
  }

  /**
   * Passing true resolves the link to the TableUpdateStats bean, and the cast relies on the link's
   * target type.
   */
  public TableUpdateStats getTableUpdateStats() {
    return (TableUpdateStats)getFieldValue(TABLEUPDATESTATS_PROP.get(), true);
  }

  public void setTableUpdateStats(TableUpdateStats value) {
    setFieldValue(TABLEUPDATESTATS_PROP.get(), value, true);
  }

  public String getUpdateStatsStatement() {
    return (String)getFieldValueForCodegen(UPDATESTATSSTATEMENT_PROP.get());
  }

  public void setUpdateStatsStatement(String value) {
    setFieldValueForCodegen(UPDATESTATSSTATEMENT_PROP.get(), value);
  }

  public TableUpdateStatsType getUpdateStatsType() {
    return (TableUpdateStatsType)getFieldValueForCodegen(UPDATESTATSTYPE_PROP.get());
  }

  public void setUpdateStatsType(TableUpdateStatsType value) {
    setFieldValueForCodegen(UPDATESTATSTYPE_PROP.get(), value);
  }

}
