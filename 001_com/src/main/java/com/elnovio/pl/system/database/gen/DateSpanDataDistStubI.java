/*
 * Declares the accessor contract for entity.DateSpanDataDist: a named date column, its MinDate and
 * MaxDate values, and a link to the owning TableDataDist. Each property constant pairs TYPE with a
 * property name string. DateSpanDataDistStub turns every accessor into a proxy call keyed by one
 * of these constants.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.database.DateSpanDataDist;
import com.elnovio.pl.system.database.TableDataDist;

import gw.entity.EntityName;

@EntityName(name = "entity.DateSpanDataDist")
public interface DateSpanDataDistStubI extends KeyableBean {
  /**
   * Declared before the caches, because each of them is built from it.
   */
  public static final EntityIntrinsicTypeReference<DateSpanDataDist> TYPE = new EntityIntrinsicTypeReference<DateSpanDataDist>("entity.DateSpanDataDist");

  public static final ColumnPropertyInfoCache DATECOLNAME_PROP = new ColumnPropertyInfoCache(TYPE, "DateColName");

  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  /**
   * MaxDate and MinDate are plain column caches whose accessors below use java.util.Date.
   */
  public static final ColumnPropertyInfoCache MAXDATE_PROP = new ColumnPropertyInfoCache(TYPE, "MaxDate");

  public static final ColumnPropertyInfoCache MINDATE_PROP = new ColumnPropertyInfoCache(TYPE, "MinDate");

  /**
   * Link property whose accessors come in four forms: key, bean, setter and import merge.
   */
  public static final LinkPropertyInfoCache TABLEDATADIST_PROP = new LinkPropertyInfoCache(TYPE, "TableDataDist");

  public String getDateColName();

  public void setDateColName(String DateColName);

  public java.util.Date getMaxDate();

  public void setMaxDate(java.util.Date MaxDate);

  public java.util.Date getMinDate();

  public void setMinDate(java.util.Date MinDate);

  public Key getTableDataDistID();

  public TableDataDist getTableDataDist();

  public void setTableDataDist(TableDataDist TableDataDist);

  public void mergeImportedTableDataDist(TableDataDist TableDataDist);
}
