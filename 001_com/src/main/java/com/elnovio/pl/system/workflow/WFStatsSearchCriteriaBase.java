/*
 * Criteria object for querying workflow stats: addCriteria collects table objects, then
 * performSearch runs them and returns the query result; it is Serializable.
 */
package com.elnovio.pl.system.workflow;

import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.workflow.gen.WFStatsSearchCriteriaBaseStubI;
import com.elnovio.pl.system.workflow.gen.WorkflowIntSubtype;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

@PublishInGosu()
public interface WFStatsSearchCriteriaBase extends WFStatsSearchCriteriaBaseStubI, Serializable
{
  void addCriteria(TableObject object);

  /**
   * Callable from script only at the UI scriptability level, while getAvailableTypes is open to
   * all.
   */
  @Scriptable(ScriptabilityModifier.UI)
  IQueryBeanResult performSearch();

  @Scriptable(ScriptabilityModifier.ALL)
  WorkflowIntSubtype[] getAvailableTypes();
}
