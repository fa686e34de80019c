/*
 * Implements the DateSpanDataDist accessors by forwarding to AbstractKeyableBeanProxy with the
 * caches from DateSpanDataDistStubI. The date column name and the MinDate and MaxDate bounds go
 * through the codegen field accessors. The TableDataDist link goes through getFieldValue,
 * setFieldValue and mergeForeignKeyBean. No check here ties MinDate to MaxDate, so any ordering
 * between them rests with the caller.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import java.util.Date;

public abstract class DateSpanDataDistStub extends AbstractKeyableBeanProxy implements DateSpanDataDistStubI {
  public DateSpanDataDistStub() {
    
  }

  public String getDateColName() {
    return (String)getFieldValueForCodegen(DATECOLNAME_PROP.get());
  }

  public void setDateColName(String value) {
    setFieldValueForCodegen(DATECOLNAME_PROP.get(), value);
  }

  public Date getMaxDate() {
    return (Date)getFieldValueForCodegen(MAXDATE_PROP.get());
  }

  public void setMaxDate(Date value) {
    setFieldValueForCodegen(MAXDATE_PROP.get(), value);
  }

  public Date getMinDate() {
    return (Date)getFieldValueForCodegen(MINDATE_PROP.get());
  }

  public void setMinDate(Date value) {
    setFieldValueForCodegen(MINDATE_PROP.get(), value);
  }

  /**
   * Key of the owning TableDataDist, read from the same link property as getTableDataDist but
   * without the true argument.
   */
  public Key getTableDataDistID() {
    return (Key)getFieldValue(TABLEDATADIST_PROP.get());
  }

  public TableDataDist getTableDataDist() {
    return (TableDataDist)getFieldValue(TABLEDATADIST_PROP.get(), true);
  }

  public void setTableDataDist(TableDataDist value) {
    setFieldValue(TABLEDATADIST_PROP.get(), value, true);
  }

  /**
   * Merges an imported parent through mergeForeignKeyBean rather than setting it with
   * setFieldValue.
   */
  public void mergeImportedTableDataDist(TableDataDist value) {
    mergeForeignKeyBean(TABLEDATADIST_PROP.get(), value);
  }
}
