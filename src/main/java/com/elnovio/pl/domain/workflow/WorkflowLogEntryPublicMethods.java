/*
 * Declares the single domain-visible method of a workflow log entry, which returns its message as
 * a String.
 */
package com.elnovio.pl.domain.workflow;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface WorkflowLogEntryPublicMethods
{
  public String getLocalizeMessage();
}
