/*
 * Turns a user's statistics search fields into restrictions on the WorkflowStepStats table and
 * lists the workflow subtypes that can be chosen. performSearch hands this object to the
 * registered statistics finder. The finder creates a new query and calls addCriteria on its
 * primary table. Each field adds a filter only when it is set, so with every field null the search
 * returns all rows.
 */
package com.elnovio.pl.system.workflow.impl;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.workflow.WFStatsSearchCriteriaBase;
import com.elnovio.pl.system.workflow.WorkflowStepStats;
import com.elnovio.pl.system.workflow.gen.WFStatsSearchCriteriaBaseStub;
import com.elnovio.pl.system.workflow.gen.WorkflowIntSubtype;

import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class WFStatsSearchCriteriaBaseImpl
    extends WFStatsSearchCriteriaBaseStub
    implements WFStatsSearchCriteriaBase {
  /**
   * Caches the concrete subtypes; filled on the first getAvailableTypes call and returned
   * unchanged after that.
   */
  private WorkflowIntSubtype[] nonAbstractSubtypes = null;

  /**
   * Adds criteria to a query based on user's search criteria.
   */
  public void addCriteria(TableObject workflow)
  {
    Restriction rest = workflow.getRestriction();
    WorkflowIntSubtype workflowType = this.getType();
    // Adds the type filter only when a type was chosen; a null type leaves every workflow type in
    // the search.
    if (workflowType != null)
    {
      rest.compareEquals(WorkflowStepStats.WORKFLOWTYPE_PROP.get(), workflowType, true);
    }

    Date dateFrom = this.getDateFrom();
    if(dateFrom != null)
    {
      // Together with the dateTo filter this keeps steps whose interval overlaps the window.
      // Example: from 10:00 to 12:00 keeps a 09:00–10:30 step, because its end 10:30 > 10:00 and
      // its start 09:00 < 12:00. An 08:00–10:00 step is dropped, because the strict > fails on
      // 10:00.
      rest.compare (WorkflowStepStats .ENDTIME_PROP.get(), Relop.GT_RELOP, dateFrom, true);
    }

    Date dateTo = this.getDateTo();
    if(dateTo != null)
    {
      rest.compare (WorkflowStepStats .STARTTIME_PROP.get(), Relop.LT_RELOP, dateTo, true);
    }
  }

  public IQueryBeanResult performSearch() {
      return PLDependencies.getWFStatsFinder().findByCriteria(this);
  }


  /**
   * Return subtypes which are not abstract.
   * */
  public WorkflowIntSubtype[] getAvailableTypes() {
      if (nonAbstractSubtypes == null) {
          List<WorkflowIntSubtype> types = new ArrayList<WorkflowIntSubtype>();
          // Keeps a type key only when its entity type is not abstract, and keeps the order in
          // which getAllTypeKeys yields the keys.
          for (Object type : WorkflowIntSubtype.getAllTypeKeys()) {
              if (((WorkflowIntSubtype) type).getEntityIntrinsicType().isAbstract() == false) {
                  types.add((WorkflowIntSubtype) type);
              }
          }

          nonAbstractSubtypes = types.toArray(new WorkflowIntSubtype[types.size()]);
      }
      return nonAbstractSubtypes;
  }
}
