package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WorkItemSet entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface WorkItemSet extends Editable, com.elnovio.pl.domain.workitemset.WorkItemSetPublicMethods {
  EntityTypeReference<WorkItemSet> TYPE = new EntityIntrinsicTypeReference<WorkItemSet>("entity.WorkItemSet");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NUMOPSCANCELED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Numopscanceled");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NUMOPSCOMPLETED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NumOpsCompleted");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NUMOPSFAILED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Numopsfailed");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NUMTOTALOPS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NumTotalOps");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "State");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKITEMSETTYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkItemSetType");

  Integer getNumOpsCompleted();

  int getNumTotalOps();

  void setNumTotalOps(int value);

  void setProcessHistory(long value);

  void setStartTime(java.util.Date value);

  void setState(typekey.WorkItemSetState value);

  void setWorkItemSetType(typekey.BatchProcessType value);
}
