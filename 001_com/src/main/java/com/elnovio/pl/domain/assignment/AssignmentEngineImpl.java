/*
 * Default assignment engine that hands each request to an AssignmentResolver and, for most
 * requests, passes the item as both owner and item. start() settles the default owner and root
 * group ids, looking them up inside a system transaction when either one is missing, and then
 * builds the resolver and the selectors through factory methods that subclasses can override.
 * Every delegating method uses the resolver, so start() must run before any of them. Subclasses
 * must supply getAssociatedEntity.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.GWLifecycleException;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.util.Assert;
import com.elnovio.util.GWRunnable;

import gw.plugin.assignment.AssignmentResponse;

/**
 * This is a default implementation of the assignment engine.  It can be subclassed or replaced.
 */
public abstract class AssignmentEngineImpl implements AssignmentEngine, ImInUrData {
  /**
   * Both stay null until start() assigns them.
   */
  protected AssignmentSelectors _assignmentSelectors;
  protected AssignmentResolver _assignmentResolver;
  
  /**
   * Either given to the second constructor or looked up in start(); both are handed to the
   * resolver.
   */
  private Key _defaultOwnerID = null;
  private Key _rootGroupID = null;

  protected AssignmentEngineImpl() {
  }

  protected AssignmentEngineImpl(Key defaultOwnerID, Key rootGroupID) {
    _defaultOwnerID = defaultOwnerID;
    _rootGroupID = rootGroupID;
  }

  /**
   * Called by start() after the resolver exists, because the selectors are built around it.
   */
  protected AssignmentSelectors createAssignmentSelectors(AssignmentResolver resolver) {
    return new AssignmentSelectors(resolver);
  }

  /**
   * The resolver receives this engine along with the default owner and root group ids.
   */
  protected AssignmentResolver createAssignmentResolver(Key defaultOwnerID, Key rootGroupID) {
    return new AssignmentResolver(this, defaultOwnerID, rootGroupID);
  }

  @Override
  public AssignmentSelectors getAssignmentSelectors() {
    return _assignmentSelectors;
  }

  @Override
  public boolean autoAssign(Assignable item) {
    // A failure message is passed only when the item is not a KeyableBean.
    Assert.check(item instanceof KeyableBean ? null : "autoAssign(item) can only be called on a KeyableBean");

    // A user role assignment is assigned with its user role owner as the owner; any other item
    // acts as its own owner.
    if (UserRoleAssignmentBase.TYPE.get().isAssignableFrom(item.getEntityIntrinsicType()))
      return autoAssign(((UserRoleAssignmentBase) item).getUserRoleOwner(), item);
    else
      return autoAssign(item, item);
  }

  @Override
  public boolean autoAssign(KeyableBean assignableOwner, Assignable item) {
    return _assignmentResolver.autoAssign(assignableOwner, item);
  }

  @Override
  public boolean autoAssign(Assignable bean, Key groupId, Key userId)
      throws IllegalAssignmentException {
    // The group key must be of a group type; the user key may be null, but if given it must be of
    // a user type.
    Assert.check(groupId != null ? null : "GroupID cannot be null");
    Assert.check(GroupBase.TYPE.get().isAssignableFrom(groupId.getRootType())
        && (userId == null || UserBase.TYPE.get().isAssignableFrom(userId.getRootType())) ? null
        : "Either groupID or userID not proper Key classes");

    return _assignmentResolver.autoAssign(bean, bean, groupId, userId);
  }

  @Override
  public void assignToQueue(Assignable bean, AssignableQueue queue) throws NoAssignmentFoundException, IllegalAssignmentException {
    // The queue supplies both the group id and the queue id for the assignment.
    _assignmentResolver.assignToQueue(bean, bean, queue.getGroupID(), queue.getId());
  }

  protected abstract Assignable getAssociatedEntity(ActivityBase templateActivity);

  @Override
  public void assignToCaseOwner(Assignable item) throws IllegalAssignmentException {
    _assignmentResolver.assignToCaseOwner(item, item);
  }

  @Override
  public void getFromQueue ( Assignable bean, UserBase user ){
    try{
      // Keeps the item's current group and assigns the given user; a false result and an
      // IllegalAssignmentException are only logged, so the caller gets no signal of failure.
      if (!autoAssign(bean, bean.getAssignedGroupID(), user.getId ())) {
        PLLoggerCategory.ASSIGNMENT.error("getFromQueue failure");
      }
    } catch ( IllegalAssignmentException ae ) {
      PLLoggerCategory.ASSIGNMENT.error("getFromQueue failure", ae);
    }
  }
  
  @Override
  public PermissionKeys.PermissionKey getMissingPermissionToOwn (KeyableBean assignableOwner, Key userId) {
    return _assignmentResolver.getMissingPermissionToOwn(assignableOwner, userId);
  }
  
  @Override
  public AssignmentResponse previewAssignment(Assignable item) {
    // Asks the resolver for its response, with the item as its own owner.
    return _assignmentResolver.getAssignmentResponse(item, item);
  }

  @Override
  public AssignmentResolver getAssignmentResolver() {
    return _assignmentResolver;
  }
  
  /* Implementation of the Startable interface */

  @Override
  public void start() throws GWLifecycleException {
    // If either id is missing, the lookup replaces both of them, including an id that was given to
    // the constructor.
    if ((_defaultOwnerID == null) || (_rootGroupID == null)) {
      try {
        GWRunnable operation = new GWRunnable() {
          @Override
          public void run() throws Exception {
            _defaultOwnerID = PLDependencies.getUserFinder().findDefaultOwner();
            _rootGroupID = PLDependencies.getGroupFinder().findRootGroupForCurrentUser().getId();
          }
        };

        // Both finders run inside a system service transaction.
        ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(operation));
      } catch (TransactionException e) {
        e.printStackTrace();
        // A transaction failure prints its stack trace and then stops startup as a
        // GWLifecycleException.
        throw new GWLifecycleException("Error starting AssignmentEngine", e);
      }
    }

    // The lookup can still leave an id null, and startup is refused in that case.
    if (_defaultOwnerID == null)
      throw new GWLifecycleException("Failed to find system user default_owner");
    if (_rootGroupID == null)
      throw new GWLifecycleException("Failed to find root group");

    // The resolver must be built before the selectors, because createAssignmentSelectors receives
    // it.
    _assignmentResolver = createAssignmentResolver(_defaultOwnerID, _rootGroupID);
    _assignmentSelectors = createAssignmentSelectors(_assignmentResolver);
  }

  @Override
  public void stop() throws GWLifecycleException {
  }
}
