package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.activity.impl.ActivityInternalMethods;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.PermissionKey;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.Activity;
import entity.Assignable;
import entity.AssignableQueue;
import entity.Group;
import entity.KeyableBean;
import entity.User;
import entity.UserRoleAssignmentDelegate;

import gw.api.assignment.AssignmentType;
import gw.api.util.TypeUtil;
import gw.pl.exception.GWLifecycleException;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;
import gw.pl.util.GWRunnable;
import gw.plugin.assignment.AssignmentResponse;

/**
 * Base {@link AssignmentEngine} that delegates its assignment decisions to an {@link AssignmentResolver}
 * created in {@link #start()}.
 */
public abstract class AssignmentEngineImpl implements AssignmentEngine, ImInUrData {

  /**
   * Constructor to initialize the assignment engine.
   */
  protected AssignmentEngineImpl() {
    
  }

  /**
   * Creates the assignment selectors for the given resolver; subclasses may override this.
   */
  protected AssignmentSelectors createAssignmentSelectors(AssignmentResolver resolver) {
    return new AssignmentSelectors( resolver );
  }

  /**
   * Registers the assignment types.  This method is called in {@link #start()}.
   */
  protected void initializeAssignmentTypes() {
    AssignmentType.addAssignmentType( ActivityInternalMethods.ASSIGNMENT_TYPE );
    AssignmentType.addAssignmentType( ActivityInternalMethods.REVIEW_ASSIGNMENT_TYPE );
  }

  /**
   * Creates the assignment resolver; subclasses may override this.
   *
   * @param defaultOwnerID The KEY of the default owning user, the owner of last resort.
   * @param rootGroupID The KEY of the root group in the system for which this engine will assign against.
   */
  protected AssignmentResolver createAssignmentResolver( Key defaultOwnerID, Key rootGroupID ) {
    return new AssignmentResolver( this, defaultOwnerID, rootGroupID );
  }

  public AssignmentSelectors getAssignmentSelectors() {
    return _assignmentSelectors;
  }

  /**
   * Auto-assigns the item, using the user role owner of a UserRoleAssignmentDelegate as the issuing root,
   * or the item itself otherwise.
   */
  public boolean autoAssign( Assignable item ) {
    // The message is passed only when the item is not a KeyableBean. The code below converts the
    // item with asKeyableBean.
    Assert.check( !( item instanceof KeyableBean ) ? "autoAssign(item) can only be called on a KeyableBean" : null );
    // A role-assignment delegate is assigned with its role owner as the issuing root rather than
    // itself.
    if ( TypeUtil.isNominallyOrStructurallyAssignable( UserRoleAssignmentDelegate.TYPE.get(), item.getIntrinsicType() ) ) {
      UserRoleAssignmentDelegate urad = (UserRoleAssignmentDelegate) item;
      return autoAssign( InternalMethods.asUserRoleAssignmentDelegateInternal( urad ).getUserRoleOwner(), item );
    }
    else {
      // Any other item acts as its own issuing root.
      KeyableBean issuingRoot = InternalMethods.asAssignableInternal( item ).asKeyableBean();
      return autoAssign( issuingRoot, item );
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean autoAssign( KeyableBean issuingRoot, Assignable item ) {
    return _assignmentResolver.autoAssign( issuingRoot, item );
  }

  /**
   * {@inheritDoc}
   */
  public boolean autoAssign( Assignable item, Key desiredGroupID, Key desiredUserID )
      throws IllegalAssignmentException {
    // The group is required, but the user may be null.
    Assert.check( desiredGroupID != null ? null : "GroupID cannot be null" );
    // This fails when the group key is not a Group key, or when a user key is given that is not a
    // User key.
    Assert.check( ( !TypeUtil.isNominallyOrStructurallyAssignable( Group.TYPE.get(), desiredGroupID.getRootType() ) || ( desiredUserID != null && !TypeUtil.isNominallyOrStructurallyAssignable( User.TYPE.get(), desiredUserID.getRootType() ) ) )
        ? "Either groupID or userID not proper Key classes"
        : null );

    // The item itself is the issuing root here, even for role-assignment delegates.
    KeyableBean issuingRoot = InternalMethods.asAssignableInternal( item ).asKeyableBean();
    return _assignmentResolver.autoAssign( issuingRoot, item, desiredGroupID, desiredUserID );
  }

  /**
   * {@inheritDoc}
   */
  public void assignToQueue( Assignable item, AssignableQueue queue )
    throws NoAssignmentFoundException, IllegalAssignmentException {
    KeyableBean issuingRoot = InternalMethods.asAssignableInternal( item ).asKeyableBean();
    // The queue's own group becomes the assigned group, so any group the caller intends is not
    // used.
    _assignmentResolver.assignToQueue( issuingRoot, item, InternalMethods.asAssignableQueueInternal( queue ).getGroupID(), queue.getID() );
  }

  /**
   * Returns the assignable associated with the given activity.
   */
  protected abstract Assignable getAssociatedEntity( Activity activity );

  /**
   * {@inheritDoc}
   */
  public void assignToCaseOwner( Assignable item ) throws IllegalAssignmentException {
    KeyableBean issuingRoot = InternalMethods.asAssignableInternal( item ).asKeyableBean();
    _assignmentResolver.assignToCaseOwner( issuingRoot, item );
  }

  /**
   * {@inheritDoc}
   */
  public void getFromQueue( Assignable item, User user ) {
    try {
      // This keeps the item's current group and sets only the user. Failures are logged but not
      // rethrown, so the caller gets no indication of them.
      if ( !autoAssign( item, InternalMethods.asAssignableInternal( item ).getAssignedGroupID(), user.getID() ) )
        PLLoggerCategory.ASSIGNMENT.error( "getFromQueue failure" );
    }
    catch (IllegalAssignmentException iae ) {
      PLLoggerCategory.ASSIGNMENT.error( "getFromQueue failure", iae );
    } 
  }

  /**
   * {@inheritDoc}
   */
  public PermissionKey getMissingPermissionToOwn( final KeyableBean assignable, final Key ownerID ) {
    return _assignmentResolver.getMissingPermissionToOwn( assignable, ownerID );
  }

  /**
   * {@inheritDoc}
   */
  public AssignmentResponse previewAssignment( final Assignable item ) {
    // This runs the resolver's decision without changing the item's assignment.
    return _assignmentResolver.getAssignmentResponse( InternalMethods.asAssignableInternal( item ).asKeyableBean(), item );
  }

  public AssignmentResolver getAssignmentResolver() {
    return _assignmentResolver;
  }

  /**
   * Looks up the default owner and root group if needed, then creates the resolver and selectors
   * and registers the assignment types.
   */
  public void start() throws GWLifecycleException {
    // Setup the default owner and the root group.
    if( _defaultOwnerID == null || _rootGroupID == null ) {
      // The lookup runs only when the default owner or the root group is unset, and it fetches
      // both together in one system transaction.
      try {
        GWRunnable operation = new GWRunnable() {
          public void run() throws Exception {
            _defaultOwnerID = PLDependencies.getUserFinder().findDefaultOwner();
            _rootGroupID = PLDependencies.getGroupFinder().findRootGroupForCurrentUser().getID();
          }
        };

        // The lookups run inside a system transaction rather than the caller's, so start does not
        // depend on an open user session.
        ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(operation));
      }
      catch( TransactionException e ) {
        e.printStackTrace();
        throw new GWLifecycleException( "Error starting AssignmentEngine", e );
      }
    }

    // A lookup can return null. Starting fails here instead of building a resolver that has no
    // owner of last resort.
    if( _defaultOwnerID == null ) throw new GWLifecycleException( "Failed to find system user default_owner" );
    if( _rootGroupID == null ) throw new GWLifecycleException( "Failed to find root group" );

    // The order matters: the selectors are built from the resolver, so it has to exist first. The
    // assignment types are registered last.
    _assignmentResolver = createAssignmentResolver( _defaultOwnerID, _rootGroupID );
    _assignmentSelectors = createAssignmentSelectors( _assignmentResolver );
    initializeAssignmentTypes();
  }

  /**
   * All state is cleared, so the next start looks up the owner and root group again. Between stop
   * and start, the getters return null.
   */
  public void stop() throws GWLifecycleException {
    _assignmentSelectors = null;
    _assignmentResolver = null;
    _defaultOwnerID = null;
    _rootGroupID = null;
  }

  /**
   * The assignment selectors, created in {@link #start()}.
   */
  private AssignmentSelectors _assignmentSelectors = null;

  /**
   * The resolver that performs the assignments.  This field is instantiated by the
   * {@link #createAssignmentResolver(Key, Key)} method in {@link #start()}.
   */
  private AssignmentResolver _assignmentResolver = null;

  /**
   * The KEY of the default owner, the owner of last resort.  This field is set when {@link #start()} is called.
   */
  private Key _defaultOwnerID = null;

  /**
   * The KEY of the root group.  This field is set when {@link #start()} is called.
   */
  private Key _rootGroupID = null;
}
