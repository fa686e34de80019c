/*
 * Internal-only entity interface extending the public queue methods. It pairs each assign
 * operation with a locked variant that takes a caller's Bundle, and adds clearing and deleting the
 * queue. AssignableQueueImpl implements it, and its public assign methods route through a shared
 * executor.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.AssignableQueuePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;

import entity.Assignable;
import entity.User;

import gw.pl.persistence.core.Bundle;

import java.util.List;

@EntityInterface(value = InterfaceVisibility.INTERNAL)
public interface AssignableQueueInternalMethods extends AssignableQueuePublicMethods
{
  public Assignable assignNextInQueueToUser(User assignTo) throws NoAssignmentFoundException, IllegalAssignmentException;

  public List assignListItemsInQueueToUser(KeyList idsToAssign, User assignTo);

  public List clear();

  public void delete();

  /**
   * Returns null when the queue holds no activity.
   */
  public Assignable lockedassignNextInQueueToUser(Bundle bundle, User assignTo) throws NoAssignmentFoundException;

  /**
   * The returned list holds only the items that were actually assigned.
   */
  public List lockedAssignListItemsInQueueToUser(Bundle bundle, KeyList idsToAssign, User assignTo);
}
