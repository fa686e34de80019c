/*
 * Builds Workflow queries and returns each query's processor as the search result. A query can be
 * unrestricted, filtered by a list of states, or filtered by a criteria object that writes its own
 * restrictions onto the query's primary table. Restrictions are always added before getProcessor
 * is called, so the returned result reflects them.
 */
package com.elnovio.pl.system.workflow.impl;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.WorkflowFinder;
import com.elnovio.pl.system.workflow.WorkflowSearchCriteriaBase;
import com.elnovio.pl.system.workflow.tl.WorkflowState;

import gw.api.database.IQueryBeanResult;

public abstract class AbstractWorkflowFinderImpl extends Finder
    implements WorkflowFinder
{
    //------------------------------------------------------------------------------------------------------------------

    public IQueryBeanResult findAllInstances() {
        // No restriction is added, so the result covers every Workflow row.
        return new QueryImpl<Workflow>(Workflow.TYPE.get()).getProcessor();
    }

    //------------------------------------------------------------------------------------------------------------------

    public IQueryBeanResult findWorkflowsInStates(WorkflowState[] states) {
        Query<Workflow> query = new QueryImpl<Workflow>(Workflow.TYPE.get());
        Restriction wfRestriction = query.getPrimaryTableObject().getRestriction();
        // Adds an IN clause over the state property with the given states; any effect of an empty
        // or null array depends on compareValueListWithInClause.
        wfRestriction.compareValueListWithInClause(Workflow.STATE_PROP.get(), states);
        return query.getProcessor();
    }

    //------------------------------------------------------------------------------------------------------------------

    public IQueryBeanResult findByCriteria(WorkflowSearchCriteriaBase criteria) {
      Query<Workflow> q = new QueryImpl<Workflow>(Workflow.TYPE.get());
      // The criteria object adds its restrictions to the primary table
      // (WorkflowSearchCriteriaBaseImpl.addCriteria, for example), and this must happen before
      // getProcessor so the filters take effect.
      criteria.addCriteria(q.getPrimaryTableObject());
      return q.getProcessor();
    }

    //------------------------------------------------------------------------------------------------------------------
}
