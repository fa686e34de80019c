/*
 * Backs the work item set entity with a cancel operation that runs as a single database UPDATE on
 * the owning row rather than changing the loaded bean. The state check and the state change are
 * both inside one SQL statement, so the row is tested and changed in the same update.
 */
package com.elnovio.pl.domain.workitemset.impl;

import com.elnovio.pl.domain.workitemset.WorkItemSetPublicMethods;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.WorkItemSet;

import gw.api.database.DBFunction;
import gw.api.database.Relop;

import typekey.WorkItemSetState;

public class WorkItemSetImpl extends AbstractKeyableBeanProxy implements WorkItemSetPublicMethods
{

  public WorkItemSetImpl(WorkItemSet owner) {
    super(owner);
  }

  @Override
  protected WorkItemSet getOwner() {
      return (WorkItemSet) super.getOwner();
  }

  @Override
  public void cancelUnprocessedWorkItems() {
    // Typekey values are stored as integer IDs, so both states are resolved to IDs before being
    // written into the SQL text.
    final Integer processingID = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(WorkItemSetState.TC_PROCESSING.get());
    final Integer cancellingID = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(WorkItemSetState.TC_CANCELING.get());
    // Builds CASE WHEN state = processingID THEN cancellingID ELSE state END, so only a row
    // currently in processing changes, and any other state is written back unchanged.
    String caseStatement = "CASE WHEN " + (InternalMethods.asIEntityPropInfoInternal(WorkItemSet.STATE_PROP.get())).getColumnName() +
                           " = " + processingID + " THEN " + cancellingID +
                           " ELSE " + (InternalMethods.asIEntityPropInfoInternal(WorkItemSet.STATE_PROP.get())).getColumnName() + " END";
    UpdateBuilder updateBuilder = new UpdateBuilder(WorkItemSet.TYPE.get());
    // Restricts the update to this owner's ID; without it the CASE would be applied to every work
    // item set row.
    updateBuilder.getQuery().compare(WorkItemSet.ID_PROP.get(), Relop.Equals, this.getOwner().getID());
    // The CASE text is passed as a raw expression, so the column name and IDs must already be
    // valid SQL.
    updateBuilder.set(WorkItemSet.STATE_PROP.get(), DBFunction.Expr(caseStatement)).execute();
  }
}
