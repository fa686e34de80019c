package com.elnovio.pl.system.workflow;

import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.workflow.gen.WorkflowIntSubtype;
import com.elnovio.pl.system.workflow.gen.WorkflowSearchCriteriaBaseStubI;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

/**
 * Serializable, so fields an implementation adds must be serializable too. The version and step
 * lists take no type argument.
 */
@PublishInGosu()
public interface WorkflowSearchCriteriaBase extends WorkflowSearchCriteriaBaseStubI, Serializable
{
  void addCriteria(TableObject object);

  /**
   * performSearch is exposed only at UI level, which is narrower than the ALL-level getters below.
   */
  @Scriptable(ScriptabilityModifier.UI)
  IQueryBeanResult performSearch();

  /**
   * Get the available types for invocation.
   *
   * @return types in use
   */
  @Scriptable(ScriptabilityModifier.ALL)
  WorkflowIntSubtype[] getAvailableTypes();

  /**
   * Get the available versions for the given type
   *
   * @return available versions
   */
  @Scriptable(ScriptabilityModifier.ALL)
  Integer[] getAvailableVersions();

  /**
   * Get available steps for the given type
   *
   * @return available steps
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String[] getAvailableSteps();

  /**
   * Return the localized name of the given step for the current user language.
   * 
   * @param step the canonical step name
   * @return the localized step name
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String localizedStepName(String step);
}
