package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WorkflowTextLog entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface WorkflowTextLog extends Editable {
  EntityTypeReference<WorkflowTextLog> TYPE = new EntityIntrinsicTypeReference<WorkflowTextLog>("entity.WorkflowTextLog");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SUMMARY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Summary");

  Integer getArgument();

  String getDescription();

  String getDisplayKey();

  String getSummary();

  void setSortOrder(Integer value);
}
