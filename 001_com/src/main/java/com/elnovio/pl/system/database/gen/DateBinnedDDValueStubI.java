/*
 * Declares the accessor contract for entity.DateBinnedDDValue: the string Value and AddlValue,
 * MinimumDate and MaximumDate, a NullValues count, a link up to one DateBinnedDataDist and an
 * array of DateBinnedDDDateBin children. Each property is described by a static cache built from
 * TYPE and a property name string. The stub classes in this package pass caches like these to the
 * proxy base to reach the stored field. Together with DateBinnedDataDist this gives a chain from a
 * distribution to its value rows, and from each row to its date bins.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.database.DateBinnedDDDateBin;
import com.elnovio.pl.system.database.DateBinnedDDValue;
import com.elnovio.pl.system.database.DateBinnedDataDist;

import gw.entity.EntityName;

/**
 * Entity used for Date Binned based data distribution of a string column
 */
@EntityName(name = "entity.DateBinnedDDValue")
public interface DateBinnedDDValueStubI extends KeyableBean {
  /**
   * TYPE has to come before the property caches, because each of them is constructed from it.
   * Moving it below them would be rejected as an illegal forward reference.
   */
  public static final EntityIntrinsicTypeReference<DateBinnedDDValue> TYPE = new EntityIntrinsicTypeReference<DateBinnedDDValue>("entity.DateBinnedDDValue");

  public static final ColumnPropertyInfoCache ADDLVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "AddlValue");

  /**
   * DateBinnedDataDist is a link cache, not a column cache. The two getters below read it back
   * either as a Key or as the linked bean.
   */
  public static final LinkPropertyInfoCache DATEBINNEDDATADIST_PROP = new LinkPropertyInfoCache(TYPE, "DateBinnedDataDist");

  /**
   * DateBins is an array property: getDateBins returns the whole array, and elements are changed
   * one at a time by addToDateBins and the removeFromDateBins overloads.
   */
  public static final ArrayPropertyInfoCache DATEBINS_PROP = new ArrayPropertyInfoCache(TYPE, "DateBins");

  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  public static final ColumnPropertyInfoCache MAXIMUMDATE_PROP = new ColumnPropertyInfoCache(TYPE, "MaximumDate");

  public static final ColumnPropertyInfoCache MINIMUMDATE_PROP = new ColumnPropertyInfoCache(TYPE, "MinimumDate");

  public static final ColumnPropertyInfoCache NULLVALUES_PROP = new ColumnPropertyInfoCache(TYPE, "NullValues");

  public static final ColumnPropertyInfoCache VALUE_PROP = new ColumnPropertyInfoCache(TYPE, "Value");

  public String getAddlValue();

  public void setAddlValue(String AddlValue);

  /**
   * Gives the Key of the owning distribution, so a caller can identify the parent without asking
   * for the bean itself.
   */
  public Key getDateBinnedDataDistID();

  public DateBinnedDataDist getDateBinnedDataDist();

  public void setDateBinnedDataDist(DateBinnedDataDist DateBinnedDataDist);

  public void mergeImportedDateBinnedDataDist(DateBinnedDataDist DateBinnedDataDist);

  public java.util.Date getMaximumDate();

  public void setMaximumDate(java.util.Date MaximumDate);

  public java.util.Date getMinimumDate();

  public void setMinimumDate(java.util.Date MinimumDate);

  /**
   * NullValues is a boxed Integer and can hold null, so a caller must check it before unboxing or
   * the unboxing throws NullPointerException.
   */
  public java.lang.Integer getNullValues();

  public void setNullValues(java.lang.Integer NullValues);

  public String getValue();

  public void setValue(String Value);

  public DateBinnedDDDateBin[] getDateBins();

  public void addToDateBins(DateBinnedDDDateBin element);

  /**
   * Removes a date bin by its Key rather than by a loaded object. The overload that follows takes
   * the bin itself.
   */
  public void removeFromDateBins(Key elementID);

  public void removeFromDateBins(DateBinnedDDDateBin element);
}
