/*
 * Declares the contract for entity.DateBinnedDataDist, the parent of DateBinnedDDValue rows. It
 * names the date, value and additional columns it covers, and carries a DataType typekey and a
 * description. It also links to one TableDataDist and holds the ValueBins array. Each property is
 * reached through a static cache built from TYPE plus a name string, and DateBinnedDataDistStub
 * passes these caches to its proxy base for every accessor.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.system.database.DateBinDataType;
import com.elnovio.pl.system.database.DateBinnedDDValue;
import com.elnovio.pl.system.database.DateBinnedDataDist;
import com.elnovio.pl.system.database.TableDataDist;

import gw.entity.EntityName;

@EntityName(name = "entity.DateBinnedDataDist")
public interface DateBinnedDataDistStubI extends KeyableBean {
  /**
   * TYPE comes first because every cache below is built from it. Its name string matches the
   * EntityName annotation on this interface.
   */
  public static final EntityIntrinsicTypeReference<DateBinnedDataDist> TYPE = new EntityIntrinsicTypeReference<DateBinnedDataDist>("entity.DateBinnedDataDist");

  public static final ColumnPropertyInfoCache ADDLCOLUMNNAME_PROP = new ColumnPropertyInfoCache(TYPE, "AddlColumnName");

  /**
   * DataType uses TypekeyPropertyInfoCache rather than ColumnPropertyInfoCache, and its accessors
   * work with a DateBinDataType rather than a String.
   */
  public static final TypekeyPropertyInfoCache DATATYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "DataType");

  public static final ColumnPropertyInfoCache DATECOLUMNNAME_PROP = new ColumnPropertyInfoCache(TYPE, "DateColumnName");

  public static final ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Description");

  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  /**
   * Link to the owning TableDataDist. DateSpanDataDist and ForKeyDataDist use the same property
   * name for their own parent link.
   */
  public static final LinkPropertyInfoCache TABLEDATADIST_PROP = new LinkPropertyInfoCache(TYPE, "TableDataDist");

  /**
   * ValueBins holds DateBinnedDDValue children, and that child type declares a DateBinnedDataDist
   * link of its own.
   */
  public static final ArrayPropertyInfoCache VALUEBINS_PROP = new ArrayPropertyInfoCache(TYPE, "ValueBins");

  public static final ColumnPropertyInfoCache VALUECOLUMNNAME_PROP = new ColumnPropertyInfoCache(TYPE, "ValueColumnName");

  public String getAddlColumnName();

  public void setAddlColumnName(String AddlColumnName);

  public DateBinDataType getDataType();

  public void setDataType(DateBinDataType DataType);

  public String getDateColumnName();

  public void setDateColumnName(String DateColumnName);

  public String getDescription();

  public void setDescription(String Description);

  /**
   * Returns only the key of the linked TableDataDist; getTableDataDist below returns the bean.
   */
  public Key getTableDataDistID();

  public TableDataDist getTableDataDist();

  public void setTableDataDist(TableDataDist TableDataDist);

  public void mergeImportedTableDataDist(TableDataDist TableDataDist);

  public String getValueColumnName();

  public void setValueColumnName(String ValueColumnName);

  public DateBinnedDDValue[] getValueBins();

  public void addToValueBins(DateBinnedDDValue element);

  /**
   * Removal by Key lets a caller drop a child it holds only as a key. The stub loads the bean from
   * the bundle before removing it.
   */
  public void removeFromValueBins(Key elementID);

  public void removeFromValueBins(DateBinnedDDValue element);
}
