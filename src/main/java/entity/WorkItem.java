/*
 * Declares the WorkItem entity interface: a type reference, name-based property infos for seven of
 * its fields, and accessors for its attempt count, checkout owner, timestamps, error text,
 * priority, process history link and status. Callers read and write these through the implementing
 * bean, and further behaviour comes from WorkItemPublicMethods.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WorkItem entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface WorkItem extends KeyableBean, com.elnovio.pl.domain.workqueue.WorkItemPublicMethods {
  /**
   * Type reference resolved by the name entity.WorkItem.
   */
  EntityTypeReference<WorkItem> TYPE = new EntityIntrinsicTypeReference<WorkItem>("entity.WorkItem");
  /**
   * Dynamic property infos take only the property name as a string, with no type reference, unlike
   * the per-type caches in WorkItemSet.
   */
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AVAILABLESINCE_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("AvailableSince");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CHECKEDOUTBY_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("CheckedOutBy");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATIONTIME_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("CreationTime");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXCEPTION_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Exception");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LASTUPDATETIME_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("LastUpdateTime");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROCESSHISTORYID_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("ProcessHistoryID");
  /**
   * Status uses a typekey property info rather than a column one, matching getStatus returning a
   * WorkItemStatusType.
   */
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATUS_DYNPROP = new com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo("Status");

  /**
   * Primitive int, so it is never null, unlike the Integer returned by getPriority.
   */
  int getAttempts();

  String getCheckedOutBy();

  java.util.Date getCreationTime();

  String getException();

  java.util.Date getLastUpdateTime();

  Integer getPriority();

  /**
   * Returned as a primitive long, while setProcessHistoryID accepts any Object.
   */
  long getProcessHistoryID();

  typekey.WorkItemStatusType getStatus();

  void setAttempts(int value);

  void setCheckedOutBy(String value);

  void setLastUpdateTime(java.util.Date value);

  void setProcessHistoryID(Object value);

  /**
   * AvailableSince is typed BigDecimal in both its setter and its getter, whereas CreationTime and
   * LastUpdateTime are Dates.
   */
  void setAvailableSince(java.math.BigDecimal value);

  void setCreationTime(java.util.Date value);

  void setException(String value);

  void setStatus(typekey.WorkItemStatusType value);

  java.math.BigDecimal getAvailableSince();
}
