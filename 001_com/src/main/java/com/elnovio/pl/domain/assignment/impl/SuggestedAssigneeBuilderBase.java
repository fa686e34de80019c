/*
 * Deprecated thin subclass that passes the assignables, permission key and include-queues flag to
 * the platform's suggested-assignee builder base, adding no behavior.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.system.security.PermissionKeys;

import gw.api.assignment.SuggestedAssigneeBuilder;

/**
 * @see gw.api.assignment.SuggestedAssigneeBuilderBase
 */
@Deprecated
public abstract class SuggestedAssigneeBuilderBase extends gw.api.assignment.SuggestedAssigneeBuilderBase implements SuggestedAssigneeBuilder {

  protected SuggestedAssigneeBuilderBase(Assignable[] assignables, PermissionKeys.StaticPermissionKey permission, boolean includeQueues) {
    super(assignables, permission, includeQueues);
  }

}
