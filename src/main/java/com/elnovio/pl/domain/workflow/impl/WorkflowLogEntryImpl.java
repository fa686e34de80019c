/*
 * Base for workflow log entries: turns an entry's display key and the arguments its subtype
 * supplies into a localized message.
 */
package com.elnovio.pl.domain.workflow.impl;

import com.elnovio.pl.domain.workflow.WorkflowLogEntryPublicMethods;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.WorkflowLogEntry;

import java.util.Arrays;

/**
 * An entry in a workflow's log
 */
public class WorkflowLogEntryImpl extends AbstractVersionableBeanProxy implements WorkflowLogEntryPublicMethods {

  public WorkflowLogEntryImpl(WorkflowLogEntry owner) {
    super(owner);
  }
  
  @Override
  protected WorkflowLogEntry getOwner() {
    return (WorkflowLogEntry) super.getOwner();
  }

  /**
   * @return array of log's arguments
   */
  protected Object[] getLocalizeArguments() {
      // Subtypes must override this. getLocalizeMessage calls it on both paths, so on this base
      // class the exception also escapes the fallback.
      throw new UnsupportedOperationException("Must be implemented by subtypes");
  }

  public String getLocalizeMessage() {
    try {
      return PLDependencies.getLanguages().getProperty(getOwner().getDisplayKey(), getLocalizeArguments());
    }
    catch (Exception e) {
      // If the lookup fails, the raw key and the arguments are joined instead: key K with
      // arguments Review and 3 gives K:[Review, 3].
      return getOwner().getDisplayKey()+":"+Arrays.asList(getLocalizeArguments());
    }
  }
}
