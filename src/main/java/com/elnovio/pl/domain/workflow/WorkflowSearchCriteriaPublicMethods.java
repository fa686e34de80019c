/*
 * Declares what workflow search criteria expose to domain code: running the query, offering the
 * types, versions and step names to filter on, and localizing a step name. The interface extends
 * Serializable.
 */
package com.elnovio.pl.domain.workflow;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

import java.io.Serializable;

import typekey.Workflow;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface WorkflowSearchCriteriaPublicMethods extends Serializable
{
  public IQueryBeanResult performSearch();

  public Workflow[] getAvailableTypes();
  public Integer[] getAvailableVersions();
  public String[] getAvailableSteps();

  public String localizedStepName(String stepName);
  
  /**
   * Annotated OverridesAccessor, so setting the workflow type goes through this declared setter.
   */
  @OverridesAccessor
  public void setWorkflowtype(Workflow wf);
}
