/*
 * Declares the contract that WorkflowActionLog implements: a type reference, two property
 * references and read accessors for argument, display key, log date, sort order, subtype and
 * workflow.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WorkflowLogEntry entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface WorkflowLogEntry extends Editable, com.elnovio.pl.domain.workflow.WorkflowLogEntryPublicMethods {
  EntityTypeReference<WorkflowLogEntry> TYPE = new EntityIntrinsicTypeReference<WorkflowLogEntry>("entity.WorkflowLogEntry");
  /**
   * Both references are bound to this interface's TYPE; an implementing class that declares
   * same-named fields, as WorkflowActionLog does, hides these inside its own code.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SORTORDER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SortOrder");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> WORKFLOW_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Workflow");

  java.lang.Integer getArgument();

  String getDisplayKey();

  java.util.Date getLogDate();

  java.lang.Integer getSortOrder();

  typekey.WorkflowLogEntry getSubtype();

  entity.Workflow getWorkflow();
}
