/*
 * Declares addCriteria as an entity method with INTERNAL visibility, on top of the public
 * step-stats criteria methods.
 */
package com.elnovio.pl.domain.workflow.impl;

import com.elnovio.pl.domain.workflow.WFStatsSearchCriteriaPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.database.TableObject;

@EntityInterface(InterfaceVisibility.INTERNAL)
@SuppressWarnings({"UnusedDeclaration"})
public interface WFStatsSearchCriteriaInternalMethods extends WFStatsSearchCriteriaPublicMethods {

  public void addCriteria(TableObject workflow);
}
