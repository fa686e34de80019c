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
public interface ArrayDataDist extends Editable {
  EntityTypeReference<ArrayDataDist> TYPE = new EntityIntrinsicTypeReference<ArrayDataDist>("entity.ArrayDataDist");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MAXSIZE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MaxSize");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MINSIZE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MinSize");

  void addToArraySizeCntDDs(ArraySizeCntDD value);

  String getArrayEntityName();

  String getArrayEntityTableName();

  String getArrayName();

  ArraySizeCntDD[] getArraySizeCntDDs();

  java.math.BigDecimal getMaxSize();

  java.math.BigDecimal getMeanSize();

  java.math.BigDecimal getMedianSize();

  java.math.BigDecimal getMinSize();

  int getNumNonNull();

  TableDataDist getTableDataDist();

  void setArrayEntityName(String value);

  void setArrayEntityTableName(String value);

  void setArrayName(String value);

  void setMaxSize(java.math.BigDecimal value);

  void setMeanSize(java.math.BigDecimal value);

  void setMedianSize(java.math.BigDecimal value);

  void setMinSize(java.math.BigDecimal value);

  void setNumNonNull(int value);

  void setTableDataDist(TableDataDist value);
}
