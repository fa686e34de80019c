/*
 * Extends WorkItem with a WorkItemSet ID, a work-done flag and a setter that takes a
 * ProcessHistory entity.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WorkItemSetItem entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface WorkItemSetItem extends WorkItem {
  /**
   * Type reference resolved by the name entity.WorkItemSetItem.
   */
  EntityTypeReference<WorkItemSetItem> TYPE = new EntityIntrinsicTypeReference<WorkItemSetItem>("entity.WorkItemSetItem");
  /**
   * The property name is spelled Workdone here, while the accessors use WorkDone.
   */
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKDONE_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Workdone");

  /**
   * Takes the ProcessHistory bean itself, while the inherited setProcessHistoryID takes an Object.
   */
  void setProcessHistory(ProcessHistory value);

  void setWorkDone(Boolean value);

  void setWorkItemSetID(Long value);

  Long getWorkItemSetID();

  /**
   * A boxed Boolean, so the flag can be null as well as true or false.
   */
  Boolean isWorkDone();
}
