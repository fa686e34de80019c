package com.elnovio.pl.domain.workflow.impl;

import com.elnovio.pl.domain.workflow.WorkflowSearchCriteriaPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.database.TableObject;

/**
 * Interface for the methods in {@link WorkflowSearchCriteria} that are not to be included in the external API.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
@SuppressWarnings({"UnusedDeclaration"})
public interface WorkflowSearchCriteriaInternalMethods extends WorkflowSearchCriteriaPublicMethods {

  /**
   * Adds the configured criteria to the specified workflow table.
   *
   * @param workflow the workflow table
   */
  public void addCriteria(TableObject workflow);
}
