/*
 * Declares the persisted record of a size distribution for one array. It holds the array's name,
 * the entity and table the array belongs to, summary size statistics and a count of non-null
 * values. The per-size rows come back from getArraySizeCntDDs and are added with
 * addToArraySizeCntDDs. Each record is tied to an owning TableDataDist through setTableDataDist
 * and read back with getTableDataDist.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ArrayDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ArrayDataDist extends Editable, com.elnovio.pl.domain.database.impl.ArrayDataDistInternalMethods {
  /**
   * Type handle that the property references below are built from. Interface fields initialize in
   * the order they are written, so TYPE must stay ahead of them.
   */
  EntityTypeReference<ArrayDataDist> TYPE = new EntityIntrinsicTypeReference<ArrayDataDist>("entity.ArrayDataDist");
  /**
   * Only ID, MaxSize and MinSize have cached column references. The other properties are reached
   * through their accessors alone.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MAXSIZE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MaxSize");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MINSIZE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MinSize");

  String getArrayName();

  ArraySizeCntDD[] getArraySizeCntDDs();

  void addToArraySizeCntDDs(ArraySizeCntDD element);

  String getArrayEntityName();

  String getArrayEntityTableName();

  /**
   * Size statistics are BigDecimal, so a mean or median that is not a whole number keeps its
   * fraction; for example, sizes 1 and 2 give a mean of 1.5.
   */
  java.math.BigDecimal getMaxSize();

  java.math.BigDecimal getMeanSize();

  java.math.BigDecimal getMedianSize();

  java.math.BigDecimal getMinSize();

  /**
   * A boxed Integer, so it can be null until it is set.
   */
  Integer getNumNonNull();

  TableDataDist getTableDataDist();

  void setArrayEntityName(String value);

  void setArrayEntityTableName(String value);

  void setArrayName(String value);

  void setMaxSize(java.math.BigDecimal value);

  void setMeanSize(java.math.BigDecimal value);

  void setMedianSize(java.math.BigDecimal value);

  void setMinSize(java.math.BigDecimal value);

  void setNumNonNull(Integer value);

  void setTableDataDist(TableDataDist value);
}
