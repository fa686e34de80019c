package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DataGenInfo entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DataGenInfo extends Editable {
  EntityTypeReference<DataGenInfo> TYPE = new EntityIntrinsicTypeReference<DataGenInfo>("entity.DataGenInfo");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PERFORMDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PerformDate");

  void addToDetails(DataGenInfoDetail value);

  void setAction(typekey.DataGenActionType value);

  void setBuildVersion(String value);

  void setDescription(String value);

  void setPerformDate(java.util.Date value);

  void setStatus(typekey.DataGenStatusType value);
}
