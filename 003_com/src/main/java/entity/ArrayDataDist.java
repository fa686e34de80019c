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
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MAXSIZE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MaxSize");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MINSIZE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Minsize");

  String getArrayName();

  ArraySizeCntDD[] getArraySizeCntDDs();
}
