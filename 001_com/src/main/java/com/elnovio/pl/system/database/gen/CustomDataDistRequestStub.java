/*
 * Abstract bean proxy that gives the CustomDataDistRequest entity typed accessors. Each accessor
 * resolves a property by calling get() on a constant from CustomDataDistRequestStubI and passes it
 * to a field or array operation inherited from AbstractKeyableBeanProxy. Description, Query and
 * DistType use getFieldValueForCodegen and setFieldValueForCodegen. The two arrays use
 * getFieldValue, addArrayElement and removeArrayElement. The TableDataDist link uses getFieldValue
 * and setFieldValue with a flag, plus mergeForeignKeyBean. The class holds no fields of its own,
 * so all state lives in the superclass.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.CustomDDColumn;
import com.elnovio.pl.system.database.CustomDDResult;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.typelist.tl.DataDistributionType;

public abstract class CustomDataDistRequestStub
    extends AbstractKeyableBeanProxy implements CustomDataDistRequestStubI
{
  public CustomDDColumn[] getCustomDDColumns()
  {
    // The raw field value is cast to the array type, so a stored value of any other type throws
    // ClassCastException here.
    return (CustomDDColumn[]) getFieldValue(CUSTOMDDCOLUMNS_PROP.get());
  }

  public void addToCustomDDColumns(CustomDDColumn element)
  {
    addArrayElement(CUSTOMDDCOLUMNS_PROP.get(), element);
  }

  public void removeFromCustomDDColumns(Key elementID)
  {
    // The key is first turned into a bean with the bundle's loadBean. The bean then goes to the
    // same removeArrayElement call that the element overload below uses.
    removeArrayElement(CUSTOMDDCOLUMNS_PROP.get(), getBundle().loadBean(elementID));
  }

  public void removeFromCustomDDColumns(CustomDDColumn element)
  {
    removeArrayElement(CUSTOMDDCOLUMNS_PROP.get(), element);
  }

  public CustomDDResult[] getCustomDDResults()
  {
    return (CustomDDResult[]) getFieldValue(CUSTOMDDRESULTS_PROP.get());
  }

  public void addToCustomDDResults(CustomDDResult element)
  {
    addArrayElement(CUSTOMDDRESULTS_PROP.get(), element);
  }

  public void removeFromCustomDDResults(Key elementID)
  {
    removeArrayElement(CUSTOMDDRESULTS_PROP.get(), getBundle().loadBean(elementID));
  }

  public void removeFromCustomDDResults(CustomDDResult element)
  {
    removeArrayElement(CUSTOMDDRESULTS_PROP.get(), element);
  }

  public String getDescription()
  {
    return (String) getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  public void setDescription(String value)
  {
    setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);
  }

  public DataDistributionType getDistType()
  {
    return (DataDistributionType) getFieldValueForCodegen(DISTTYPE_PROP.get());
  }

  public void setDistType(DataDistributionType value)
  {
    setFieldValueForCodegen(DISTTYPE_PROP.get(), value);
  }

  public String getQuery()
  {
    return (String) getFieldValueForCodegen(QUERY_PROP.get());
  }

  public void setQuery(String value)
  {
    setFieldValueForCodegen(QUERY_PROP.get(), value);
  }

  public Key getTableDataDistID()
  {
     // Reading the link without the extra argument gives the stored Key. getTableDataDist passes
     // true and casts the same property to the linked bean instead.
     return (Key) getFieldValue(TABLEDATADIST_PROP.get());
  }

  public TableDataDist getTableDataDist()
  {
    return (TableDataDist) getFieldValue(TABLEDATADIST_PROP.get(), true);
  }

  public void setTableDataDist(TableDataDist value)
  {
    setFieldValue(TABLEDATADIST_PROP.get(), value, true);
  }

  public void mergeImportedTableDataDist(TableDataDist value)
  {
    mergeForeignKeyBean(TABLEDATADIST_PROP.get(), value);
  }
}
