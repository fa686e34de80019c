/*
 * Backs the workflow step statistics search criteria entity, reading its type and date fields
 * through getOwner. addCriteria turns the set fields into restrictions on a step-stats table,
 * performSearch passes the owning entity to the stats finder, and getAvailableTypes lists the
 * concrete workflow types to choose from.
 */
package com.elnovio.pl.domain.workflow.impl;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.WFStatsSearchCriteria;
import entity.WorkflowStepStats;

import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.Date;

import typekey.Workflow;

public class WFStatsSearchCriteriaImpl extends AbstractVersionableBeanProxy implements WFStatsSearchCriteriaInternalMethods {

  public WFStatsSearchCriteriaImpl(WFStatsSearchCriteria owner) {
    super(owner);
  }

  @Override
  protected WFStatsSearchCriteria getOwner() {
    return (WFStatsSearchCriteria) super.getOwner();
  }

  /**
   * Filled on the first getAvailableTypes call and reused by every later call on this instance.
   */
  private Workflow[] nonAbstractSubtypes = null;

  public void addCriteria(TableObject workflow) {
    final Restriction rest = workflow.getRestriction();
    final Workflow workflowType = this.getOwner().getType();
    if (workflowType != null) {
      rest.compareEquals(WorkflowStepStats.WORKFLOWTYPE_PROP.get(), workflowType, true);
    }
    // The two bounds keep steps whose run overlaps the window: with a window from day 10 to day
    // 20, a step from day 5 to day 12 matches because its end is after 10 and its start before 20.
    // Both comparisons are strict, and a null bound adds no condition.
    final Date dateFrom = this.getOwner().getDateFrom();
    if (dateFrom != null) {
      rest.compare(WorkflowStepStats.ENDTIME_PROP.get(),Relop.GT_RELOP, dateFrom, true);
    }
    final Date dateTo = this.getOwner().getDateTo();
    if (dateTo != null) {
      rest.compare(WorkflowStepStats.STARTTIME_PROP.get(), Relop.LT_RELOP, dateTo, true);
    }
  }

  public IQueryBeanResult<WorkflowStepStats> performSearch() {
    return PLDependencies.getWFStatsFinder().findByCriteria(this.getOwner());
  }


   /**
   * Gets all non-abstract ("leaf") subtypes of Workflow typelist
   */
  public Workflow[] getAvailableTypes() {
    if (nonAbstractSubtypes == null) {
      ArrayList<Workflow> types = new ArrayList<Workflow>();
      for (Object type : Workflow.getAllTypeKeys()) {
        if (!((Workflow)type).getEntityIntrinsicType().isAbstract()) {
          types.add((Workflow)type);
        }
      }
      nonAbstractSubtypes = types.toArray(new Workflow[types.size()]);
    }
    return nonAbstractSubtypes;
  }
}
