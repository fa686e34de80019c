/*
 * Declares entity.ForKeyDataDist: the names of a foreign key, its entity and its table, a
 * NumNonNull count, a RatioFKtoPKValues decimal, and a link to the owning TableDataDist. Each
 * constant pairs TYPE with a property name. ForKeyDataDistStub passes these constants to the proxy
 * base, so each getter and setter resolves to one entity property.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.database.ForKeyDataDist;
import com.elnovio.pl.system.database.TableDataDist;

import gw.entity.EntityName;

import java.math.BigDecimal;

/**
 * Keeps track of PK/FK relationships.
 */
@EntityName(name = "entity.ForKeyDataDist")
public interface ForKeyDataDistStubI extends KeyableBean {
  /**
   * Built first, because every property cache below takes it as its owner type.
   */
  public static final EntityIntrinsicTypeReference<ForKeyDataDist> TYPE = new EntityIntrinsicTypeReference<ForKeyDataDist>("entity.ForKeyDataDist");

  public static final ColumnPropertyInfoCache FOREIGNKEYENTITYNAME_PROP = new ColumnPropertyInfoCache(TYPE, "ForeignKeyEntityName");

  public static final ColumnPropertyInfoCache FOREIGNKEYNAME_PROP = new ColumnPropertyInfoCache(TYPE, "ForeignKeyName");

  public static final ColumnPropertyInfoCache FOREIGNKEYTABLENAME_PROP = new ColumnPropertyInfoCache(TYPE, "ForeignKeyTableName");

  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  /**
   * Integer column; the accessors use java.lang.Integer, so the value can be null.
   */
  public static final ColumnPropertyInfoCache NUMNONNULL_PROP = new ColumnPropertyInfoCache(TYPE, "NumNonNull");

  /**
   * Decimal column exposed as BigDecimal rather than double, so decimal fractions avoid binary
   * rounding.
   */
  public static final ColumnPropertyInfoCache RATIOFKTOPKVALUES_PROP = new ColumnPropertyInfoCache(TYPE, "RatioFKtoPKValues");

  /**
   * Link to the owning TableDataDist, read back either as a Key or as the bean.
   */
  public static final LinkPropertyInfoCache TABLEDATADIST_PROP = new LinkPropertyInfoCache(TYPE, "TableDataDist");

  public String getForeignKeyEntityName();

  public void setForeignKeyEntityName(String ForeignKeyEntityName);

  public String getForeignKeyName();

  public void setForeignKeyName(String ForeignKeyName);

  public String getForeignKeyTableName();

  public void setForeignKeyTableName(String ForeignKeyTableName);

  public java.lang.Integer getNumNonNull();

  public void setNumNonNull(java.lang.Integer NumNonNull);

  public BigDecimal getRatioFKtoPKValues();

  public void setRatioFKtoPKValues(BigDecimal RatioFKtoPKValues);

  public Key getTableDataDistID();

  public TableDataDist getTableDataDist();

  public void setTableDataDist(TableDataDist TableDataDist);

  /**
   * Separate from setTableDataDist because the stub routes it through mergeForeignKeyBean instead
   * of setFieldValue.
   */
  public void mergeImportedTableDataDist(TableDataDist TableDataDist);
}
