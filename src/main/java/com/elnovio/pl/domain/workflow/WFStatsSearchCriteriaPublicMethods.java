/*
 * Declares what workflow statistics search criteria expose to domain code: running the query and
 * listing the available workflow types. The interface extends Serializable, so implementations are
 * serializable.
 */
package com.elnovio.pl.domain.workflow;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

import java.io.Serializable;

import typekey.Workflow;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface WFStatsSearchCriteriaPublicMethods extends Serializable
{
  public IQueryBeanResult performSearch();
  public Workflow[] getAvailableTypes();
}
