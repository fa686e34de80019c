/*
 * Declares the domain-visible operation that moves this work item set's items out of processing.
 */
package com.elnovio.pl.domain.workitemset;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

@EntityInterface(InterfaceVisibility.DOMAIN)
public interface WorkItemSetPublicMethods
{
  public void cancelUnprocessedWorkItems();
}
