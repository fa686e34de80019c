/*
 * RootInfoImpl holds the archiving logic for a RootInfo entity, which is reached through
 * getOwner(). It records the outcome of each archive attempt on the owner's fields: skipped this
 * time, excluded by rules, excluded by failure, or archived. It also runs the eligibility checks
 * and rule sets that all products share, restores an archived root into a writable bundle, queues
 * high-priority archive work items, and keeps the archiving log output of a traced run in the
 * per-instance _traceDetail field. markArchiveAttempted() resets the owner first and then stamps
 * it, so every outcome method sets its own fields after calling it. Product subclasses must
 * override the methods that throw UnsupportedOperationException. Their checkArchiveEligibility()
 * is expected to call the required checks and then the rules, and rules report problems through
 * the ARCHIVE_PROBLEM attribute of the current ExecutionSession.
 */
package com.elnovio.pl.domain.extract.impl;

import com.google.common.base.Joiner;
import com.elnovio.commons.metadata.internal.version.MetadataVersionProviderBase;
import com.elnovio.pl.domain.archiving.ArchiveWorkQueue;
import com.elnovio.pl.domain.archiving.impl.UpgradeDatamodelInfoImpl;
import com.elnovio.pl.system.archive.ArchivingUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.ReadOnlyBundle;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.upgrade.rolling.UpgradeStateMachine;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.exception.InvalidStateForArchiveException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import gw.rules.InternalRuleSetCaller;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.workqueue.WorkItemCreator;

import entity.ArchiveFailure;
import entity.ArchiveFailureDetails;
import entity.ArchiveWorkItem;
import entity.Extractable;
import entity.KeyableBean;
import entity.Retireable;
import entity.RootInfo;
import entity.UpgradeDatamodelInfo;

import gw.api.archiving.ArchivingLogger;
import gw.api.database.BeanCacheControl;
import gw.api.importing.graph.Graph;
import gw.api.locale.DisplayKey;
import gw.api.util.DisplayableException;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.BundleProvider;
import gw.pl.persistence.core.Key;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;
import gw.rules.ExecutionSession;
import gw.transaction.AbstractBundleTransactionCallback;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import typekey.ArchiveFinalStatus;
import typekey.ArchiveState;

/**
 * Implementation of business logic for {@link com.elnovio.pl.domain.extract.impl.RootInfoInternalMethods}.
 */
public class RootInfoImpl extends AspectBase implements RootInfoInternalMethods
{

/*
  * ===================================================
  * Extractable
  * ===================================================
*/

  /**
   * Store the last fetched result of the trace of an archive process
   */
  private String _traceDetail = "";

  public RootInfoImpl( RootInfo owner )
  {
    super( owner );
  }

  @Override
  protected RootInfo getOwner()
  {
    // The cast assumes that this aspect is always attached to a RootInfo owner, as the constructor
    // requires.
    return (RootInfo) super.getOwner();
  }

  /**
   * This must be overridden by specific RootInfo types
   */
  public void setRoot( KeyableBean value )
  {
    throw newAbstractRootInfoException( "setRoot()" );
  }

  /**
   * This must be overridden by specific RootInfo types
   */
  public Extractable getRoot()
  {
    throw newAbstractRootInfoException( "getRoot()" );
  }

  /**
   * This must be overridden by specific RootInfo types
   */
  public void updateInfoOnArchive()
  {
    throw newAbstractRootInfoException( "updateInfoOnArchive()" );
  }

  public String getPublicIDOfRoot()
  {
    // The column comes from the domain graph support, so each product decides which property holds
    // the root's public ID.
    return (String) getOwner().getFieldValue( PLDependencies.getDomainGraphSupport().getPublicIDOfRootProperty() );
  }

  public void setPublicIDOfRoot( String value )
  {
    InternalMethods.asRootInfoInternal( getOwner() ).setFieldValue( PLDependencies.getDomainGraphSupport().getPublicIDOfRootProperty(), value, false );
  }

/*
  * ===================================================
  * Archivable
  * ===================================================
*/

  /**
   * This should never be called.  RootInfo objects should override this method
   */
  public void checkArchiveEligibility()
  {
    throw new UnsupportedOperationException( "checkArchiveEligibility() must be overridden by the root info object for each product. It should call runCommonRequiredArchiveEligibilityChecks() and runCommonArchiveEligibilityRules()" );
  }

  /**
   * Returns whether the root has been archived.
   *
   * @return true if root is archived
   */
  public boolean isArchived()
  {
    // Any non-null state counts, so a root in the retrieving state also returns true, while
    // canRestore() needs exactly the archived state.
    return getOwner().getArchiveState() != null;
  }

  /**
   * Marks that the root has been processed (but not necessarily archived).
   */
  private void markArchiveAttempted()
  {
    // The reset runs first because it clears the date, the schema info, the exclusion flag, the
    // reason and the failure links. The latest datamodel record and the current timestamp are then
    // stamped, so each caller sets its outcome fields after this call.
    getOwner().resetToPreArchivedState();
    InternalMethods.asRootInfoInternal( getOwner() ).setArchiveSchemaInfo( UpgradeDatamodelInfoImpl.getLatest() );
    InternalMethods.asRootInfoInternal( getOwner() ).setArchiveDate( PLDependencies.getCommonDependencies().getTimestamp() );
  }

  private String emptyCheck( String reason )
  {
    // Both null and "" become the placeholder, so the log and the stored reason are never blank.
    return StringUtils.isEmpty( reason ) ? "<not specified>" : reason;
  }

  private String getInformationalString()
  {
    return PLDependencies.getDomainGraphSupport().getInformationalString( getOwner() );
  }

  /**
   * Skip this object this time without excluding it from archiving.
   *
   * @param traceDetail the reason for skipping
   */
  @Override
  public void skipArchivingThisTime( String traceDetail )
  {
    String messageToUse = emptyCheck( traceDetail );
    ArchivingLogger.warn( DisplayKey.get( "Java.Archive.State.SkipThisTime", getInformationalString(), messageToUse ) );
    // The excluded flag is left unset, so the next archive run may pick this root up again.
    markArchiveAttempted();
    // This is set after markArchiveAttempted(), which would otherwise clear it.
    InternalMethods.asRootInfoInternal( getOwner() ).setExcludeReason( messageToUse );
  }

  /**
   * Exclude this object from Archive permanently. It is undone by {@link #resetToPreArchivedState()}.
   *
   * @param reason a human-readable reason
   */
  public void excludeFromArchiveBecauseOfRules( String reason )
  {
    ArchivingLogger.warn( DisplayKey.get( "Java.Archive.State.ExcludedBecauseOfRules", getInformationalString(), reason ) );
    markArchiveAttempted();
    // Once set, this flag makes runCommonRequiredArchiveEligibilityChecks() and
    // scheduleForArchive() reject the root until resetToPreArchivedState() clears it.
    InternalMethods.asRootInfoInternal( getOwner() ).setExcludedFromArchive( true );
    InternalMethods.asRootInfoInternal( getOwner() ).setExcludeReason( reason );
  }

  public void excludeFromArchiveBecauseOfFailure( Exception e )
  {
    // The short message comes from the root cause so that failures with the same cause share a
    // key, while the long message keeps the full stack trace of the outer exception.
    Throwable cause = ExceptionUtil.findExceptionCause( e );
    final String shortErrorMessage = getShortErrorMessage( cause );
    final String longErrorMessage = getLongErrorMessage( e );
    ArchivingLogger.error( DisplayKey.get( "Java.Archive.State.ExcludedBecauseOfFailure", getInformationalString(), longErrorMessage ) );

    // ArchiveFailure rows are keyed by the short message, so each distinct first line of a message
    // maps to at most one shared row.
    final Query<ArchiveFailure> q = new QueryImpl<ArchiveFailure>( ArchiveFailure.TYPE.get() );
    q.getPrimaryTableObject().getRestriction().compareEquals( ArchiveFailure.ARCHIVEFAILURE_PROP.get(), shortErrorMessage, true );
    ArchiveFailure result = q.getProcessor().getAtMostOneRow();
    if( result == null )
    {
      // Look up again under an exclusive lock so concurrent failures share one ArchiveFailure row
      final ArchiveFailure[] resultGottenInLock = new ArchiveFailure[1];
      try
      {
        // The lookup and any insert run in their own system transaction and commit there, apart
        // from the owner's bundle.
        ServerDependencies.getTransactionManager().execute( new SystemServiceTransaction( new GWRunnable()
        {
          @Override
          public void run() throws Exception
          {
            UpgradeDatamodelInfo recordForLocking = UpgradeDatamodelInfoImpl.getLatest();
            // The exclusive lock on the latest UpgradeDatamodelInfo row serves as a shared mutex,
            // so two roots that fail at the same moment with the same message cannot both insert a
            // row.
            ServerDependencies.getTransactionManager().getSession().getLockManager().acquireExclusiveLock( Collections.singleton( recordForLocking ) );
            resultGottenInLock[0] = q.getProcessor().getAtMostOneRow();
            if( resultGottenInLock[0] == null )
            {
              resultGottenInLock[0] = new ArchiveFailure( ServerDependencies.getTransactionManager().getSession().getBundle() );
              resultGottenInLock[0].setArchiveFailure( shortErrorMessage );
            }
          }
        } ) );
      }
      catch( TransactionException te )
      {
        // The checked transaction failure is rethrown unchecked, and no exclusion fields are
        // written.
        throw new RuntimeException( te );
      }
      // The row was committed in another bundle, so it is added to the owner's bundle before the
      // owner can reference it.
      result = this.getOwner().getBundle().add( resultGottenInLock[0] );
    }

    InternalMethods.asRootInfoInternal( getOwner() ).setArchiveState( null );

    // Each failure gets its own details row in the owner's bundle, holding the full stack trace;
    // resetToPreArchivedState() deletes it again.
    ArchiveFailureDetails details = new ArchiveFailureDetails( getOwner().getBundle() );
    details.setArchiveFailureDetails( longErrorMessage );

    // markArchiveAttempted() clears the failure fields, so they are set afterwards
    markArchiveAttempted();

    InternalMethods.asRootInfoInternal( getOwner() ).setArchiveFailureDetails( details );
    InternalMethods.asRootInfoInternal( getOwner() ).setArchiveFailure( result );
    InternalMethods.asRootInfoInternal( getOwner() ).setExcludedFromArchive( true );
    // The reason stays null because the failure and details links carry the explanation.
    InternalMethods.asRootInfoInternal( getOwner() ).setExcludeReason( null );
  }

  private String getShortErrorMessage( Throwable cause )
  {
    // For example, a message of "Timeout\n\tat X" gives "Timeout", and a null message gives the
    // class name, such as java.lang.NullPointerException.
    String shortErrorMessage = cause.getMessage();
    if( shortErrorMessage == null )
    {
      return cause.getClass().getName();
    }
    int index = shortErrorMessage.indexOf( '\n' );
    if( index != -1 )
    {
      shortErrorMessage = shortErrorMessage.substring( 0, index );
    }
    return shortErrorMessage;
  }

  private String getLongErrorMessage( Exception e )
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter( sw );
    // printStackTrace also writes the "Caused by" chain, so nested causes appear in the details.
    e.printStackTrace( pw );
    return sw.toString();
  }

  /**
   * Marks the root as actually having been archived.
   */
  public void markArchived()
  {
    ArchivingLogger.debug( DisplayKey.get( "Java.Archive.State.MarkedArchive", getInformationalString() ) );
    markArchiveAttempted();
    // A state of archived makes isArchived() true and makes canRestore() possible when retrieval
    // is available.
    InternalMethods.asRootInfoInternal( getOwner() ).setArchiveState( ArchiveState.TC_ARCHIVED.get() );
  }

  // Records a problem in the current rule execution session; only callable from rules
  public void reportArchiveProblem( String reason )
  {
    ExecutionSession session = ExecutionSession.getCurrent();
    if( null == session )
    {
      // Problems can only be collected inside a rule execution session, so a call from anywhere
      // else fails at once.
      throw new IllegalStateException( DisplayKey.get( "Java.Rules.Archive.CanOnlyBeInvokedFromRules" ) );
    }
    getReportedArchiveProblem( session ).add( reason );
  }

  @Override
  public boolean hasReportedArchiveProblem()
  {
    ExecutionSession session = ExecutionSession.getCurrent();
    // With no current session the helper returns a fresh empty list, so this returns false.
    return !getReportedArchiveProblem( session ).isEmpty();
  }

  private List<String> getReportedArchiveProblem( ExecutionSession session )
  {
    List<String> reportedProblem;
    if( session != null )
    {
      // The list is created lazily and stored on the session, so every report made during one rule
      // run goes into the same list.
      reportedProblem = (List<String>) session.getAttribute( ARCHIVE_PROBLEM );
      if( reportedProblem == null )
      {
        reportedProblem = new ArrayList<String>();
        session.setAttribute( ARCHIVE_PROBLEM, reportedProblem );
      }
    }
    else
    {
      // Without a session the list is never stored, so the caller sees no problems.
      reportedProblem = new ArrayList<String>();
    }
    return reportedProblem;
  }

  /**
   * Skips this object by throwing an {@link InvalidStateForArchiveException}.
   *
   * @param reason a human-readable reason
   */
  public void skipFromArchiving( String reason )
  {
    throw new InvalidStateForArchiveException( reason, true );
  }

  public boolean canRestore()
  {
    // Both conditions must hold: the archive must offer retrieval, and the state must be exactly
    // archived.
    return PLDependencies.getArchiveOverlord().isRetrieveAvailable() && ArchiveState.TC_ARCHIVED.get().equals( getOwner().getArchiveState() );
  }

  private UnsupportedOperationException newAbstractRootInfoException( String methodName )
  {
    return new UnsupportedOperationException( methodName + " should be overridden by the root info object for each product" );
  }

  /**
   * Called by each rootinfo's checkArchiveEligibility() to perform the checks that are common to all products.
   * It will throw an exception if the entity is not eligible to be archived.
   */
  public void runCommonRequiredArchiveEligibilityChecks()
  {
    // check archive exclude flag
    if( isExcludedFromArchive() == Boolean.TRUE )
    {
      // not eligible because it's excluded from archiving
      throw new IllegalStateException( DisplayKey.get( "Java.Archive.ArchiveWorkQueue.NotEligible.Excluded" ) );
    }
    // check we haven't already archived this root
    if( getArchiveState() != null )
    {
      // Any non-null state is rejected here, including retrieving. This case throws
      // InvalidStateForArchiveException, while the excluded case above throws
      // IllegalStateException.
      throw new InvalidStateForArchiveException( DisplayKey.get( "Java.Archive.ArchiveWorkQueue.NotEligible.ArchiveState", getArchiveState() ) );
    }
  }


  /**
   * Called by each rootinfo's checkArchiveEligibility() to perform the rules that are common to all products.
   * Runs the rule set rules.Archive.DefaultGroup&lt;RootType&gt;ArchivingRules for the root, if that type exists.
   * It will throw an InvalidStateForArchiveException if the rules reported problems. Otherwise it does nothing.
   */
  public void runCommonArchiveEligibilityRules()
  {
    Extractable root = InternalMethods.asRootInfoInternal( getOwner() ).getRoot();
    assert root != null : "Cannot process rules on a null root";
    KeyableBean rootBean = ( (KeyableBean) root );
    // The root type is used, so every subtype of an entity shares the rule set of its base type.
    IEntityType beanType = rootBean.getIntrinsicType().getRootType();
    // For example, a root type named "Policy" gives
    // "rules.Archive.DefaultGroupPolicyArchivingRules". If no such type exists, no rules run and
    // the method returns without error.
    String typeName = "rules.Archive.DefaultGroup" + beanType.getRelativeName() + "ArchivingRules";
    IType type = TypeSystem.getByFullNameIfValid( typeName );
    if( type != null )
    {
      // The returned session holds whatever reportArchiveProblem() collected during the rule run.
      ExecutionSession session = InternalRuleSetCaller.invokeWithType( rootBean, type );
      List<String> problems = getReportedArchiveProblem( session );
      if( !problems.isEmpty() )
      {
        // For problems "a" and "b", the message is the localized CannotArchive text followed by "
        // [a] [b]".
        StringBuilder buffer = new StringBuilder( DisplayKey.get( "Java.Rules.Archive.CannotArchive" ) );
        for( String problem : problems )
        {
          buffer.append( " [" ).append( problem ).append( "]" );
        }
        throw new InvalidStateForArchiveException( buffer.toString() );
      }
    }
  }

  public void onArchiveReferenceTracking( BundleProvider bundleProvider, Graph archiveGraph )
  {
    // no op.
  }

  public static KeyableBean restore( final RootInfo rootInfo )
  {
    if( UpgradeStateMachine.isRollingUpgradeProcessInProgress() )
    {
      // Restoring is refused while a rolling upgrade is in progress.
      throw new IllegalStateException( DisplayKey.get( "Java.Database.Rolling.Upgrade.Archiving.Disabled" ) );
    }
    // A writable bundle is reused; a read-only one is replaced with a new bundle. Nothing is
    // committed here, and the callback below runs only when that bundle commits.
    final EntityBundleImpl bundle = !rootInfo.getBundle().isReadOnly() ? (EntityBundleImpl) rootInfo.getBundle() : new EntityBundleImpl();
    RootInfo instance = bundle.add( rootInfo );
    // Restore the archived graph into the bundle first, then clear the archive state and the
    // exclusion fields, and link the new root.
    KeyableBean root = ArchivingUtil.restore( instance, bundle );
    InternalMethods.asRootInfoInternal( instance ).setArchiveState( null );
    instance.resetToPreArchivedState();
    InternalMethods.asRootInfoInternal( instance ).setRoot( root );
    bundle.addBundleTransactionCallback( new AbstractBundleTransactionCallback()
    {
      @Override
      public void afterSetIds( Bundle committingBundle )
      {
        // Retired restored beans get their new ID as the retired value
        for( Object bean : bundle.getInsertedBeans() )
        {
          // The cast assumes that every bean inserted by the restore is a KeyableBean.
          KeyableBean keyableBean = (KeyableBean) bean;
          IEntityType beanType = keyableBean.getIntrinsicType();
          if( beanType.isRetireable() )
          {
            IColumnPropertyInfo retiredColumn = Retireable.RETIRED_DYNPROP.get( beanType );
            Long retiredValue = (Long) keyableBean.getFieldValue(retiredColumn);
            // Null or 0 means the bean is not retired and it is left alone. For example, a retired
            // value of 17 on a bean that gets new ID 5002 becomes 5002.
            if (retiredValue != null && 0L != retiredValue.longValue())
            {
              keyableBean.setFieldValue(retiredColumn, Long.valueOf(keyableBean.getID().getValue()));
            }
          }
        }
      }
    } );
    // The root is read back through the instance in the bundle, not through the rootInfo that was
    // passed in.
    return (KeyableBean) InternalMethods.asRootInfoInternal( instance ).getRoot();
  }

  public void resetToPreArchivedState()
  {
    ArchivingLogger.debug( DisplayKey.get( "Java.Archive.State.ResetExclusionFlag", getInformationalString() ) );
    InternalMethods.asRootInfoInternal( getOwner() ).setArchiveDate( null );
    InternalMethods.asRootInfoInternal( getOwner() ).setArchiveSchemaInfo( null );
    InternalMethods.asRootInfoInternal( getOwner() ).setExcludedFromArchive( null );
    InternalMethods.asRootInfoInternal( getOwner() ).setExcludeReason( null );
    InternalMethods.asRootInfoInternal( getOwner() ).setArchiveFailure( null );
    // The details row belongs to this root alone, so it is deleted. The ArchiveFailure row may be
    // shared, so it is only unlinked above.
    if( getOwner().getArchiveFailureDetails() != null )
    {
      getOwner().getArchiveFailureDetails().remove();
      InternalMethods.asRootInfoInternal( getOwner() ).setArchiveFailureDetails( null );
    }
  }

  /**
   * This must be overridden by specific RootInfo types
   */
  @Override
  public void scheduleForArchive()
  {
    throw newAbstractRootInfoException( "scheduleForArchive()" );
  }

  /**
   * This must be overridden by specific RootInfo types
   */
  @Override
  public void runArchiveWithTrace()
  {
    throw newAbstractRootInfoException( "runArchiveWithTrace()" );
  }

  /**
   * Archives the given root info while collecting the archiving logs as trace details.
   */
  public void runArchiveWithTrace( final RootInfo rootInfo )
  {
    // The passed RootInfo is reloaded by its ID, bypassing the global cache, so the archive works
    // on the current database row and not on a cached copy.
    final QueryImpl qis = new QueryImpl<RootInfo>( PLDependencies.getDomainGraphSupport().getRootInfoType() );
    qis.getPrimaryTableObject().getRestriction()
      .compareEquals( KeyableBean.ID_DYNPROP.get( PLDependencies.getDomainGraphSupport().getRootInfoType() ), rootInfo.getFieldValue( KeyableBean.ID_DYNPROP.get( PLDependencies.getDomainGraphSupport().getRootInfoType() ) ), true );
    final DBQueryProcessor processor = qis.getProcessor();
    processor.setCacheControl( BeanCacheControl.BYPASS_GLOBAL_CACHE );
    RootInfo oneRow = (RootInfo) processor.getAtMostOneRow();

    try
    {
      // The earlier trace and logs are cleared before collecting, so the trace holds only this
      // run.
      clearTraceDetails();
      ArchivingLogger.clearArchivingLogs();
      ArchivingLogger.setCollectAlLArchivingLogs( true );
      PLDependencies.getDomainGraphSupport().archiveDomainGraphInstance( oneRow );
    }
    finally
    {
      // The finally block captures the logs even when archiving throws, and the exception still
      // reaches the caller. Log entries are joined one per line.
      setTraceDetails( Joiner.on( '\n' ).join( ArchivingLogger.getArchivingLogs() ) );
      ArchivingLogger.setCollectAlLArchivingLogs( false );
      // Collection is switched off and the buffer emptied, so later archiving does not keep adding
      // to it.
      ArchivingLogger.clearArchivingLogs();
    }
  }

  /**
   * Clears the trace details for this instance
   */
  @Override
  public void clearTraceDetails()
  {
    _traceDetail = "";
  }

  /**
   * Checks if log details have been recorded
   *
   * @return true if trace details are present
   */
  @Override
  public boolean hasTraceDetails()
  {
    // This is false after clearTraceDetails(), and also when a traced run produced no log entries.
    return !_traceDetail.isEmpty();
  }

  /**
   * Returns the log details for this instance
   */
  @Override
  public String getTraceDetails()
  {
    return _traceDetail;
  }

  /**
   * Setter for the field.
   */
  private void setTraceDetails( String traceDetail )
  {
    _traceDetail = traceDetail;
  }

  /**
   * Schedules the root info for archiving with a high priority work item.
   *
   * @param rootInfo the root info to archive
   */
  public void scheduleForArchive( RootInfo rootInfo )
  {
    if( !PLDependencies.getArchiveOverlord().isStoreQueueAvailable() )
    {
      // When the store queue is unavailable, the status is only logged and nothing is scheduled;
      // no exception reaches the caller.
      PLLoggerCategory.SERVER_BATCHPROCESS.info( PLDependencies.getArchiveOverlord().getStoreStatus().getDescription() );
    }
    else if( Boolean.TRUE.equals( getOwner().isExcludedFromArchive() ) )
    {
      throw new DisplayableException( new com.elnovio.pl.system.locale.DisplayKey( "Java.Archive.ArchiveWorkQueue.NotEligible.Excluded" ) );
    }
    else
    {
      // The work item goes into its own bundle and is committed at once, apart from the owner's
      // bundle.
      final Bundle bundle = new EntityBundleImpl();
      WorkItemCreator<Key, ArchiveWorkItem> workItemCreator = ArchiveWorkQueue.getWorkItemCreatorInstance();
      ArchiveWorkItem workItem = workItemCreator.createWorkItem( rootInfo.getID(), PLDependencies.getDomainGraphSupport().getBatchProcessType(), bundle );
      // High priority is set before initialize(), and the commit follows.
      workItem.setPriority( ArchiveWorkQueue.HIGH_PRIORITY_ITEM );
      workItem.initialize();
      bundle.commit();
    }
  }


  //===============================================================
  // Helpers
  //===============================================================

  private void verifyArchived()
  {
    // Both archived and retrieving pass, so the version getters also work while a retrieve is
    // under way.
    if( !ArchiveState.TC_ARCHIVED.get().equals( getOwner().getArchiveState() ) && !ArchiveState.TC_RETRIEVING.get().equals( getOwner().getArchiveState() ) )
    {
      throw new IllegalStateException( "Root is not archived." );
    }
  }

  public int getPlatformMajorVersion()
  {
    verifyArchived();
    // The schema info was stamped by markArchiveAttempted() when the root was archived, so these
    // getters report the datamodel versions the archive was written with.
    return getOwner().getArchiveSchemaInfo().getPlatformMajorVers();
  }

  public int getPlatformMinorVersion()
  {
    verifyArchived();
    return getOwner().getArchiveSchemaInfo().getPlatformMinorVers();
  }

  public int getApplicationMajorVersion()
  {
    verifyArchived();
    return getOwner().getArchiveSchemaInfo().getApplicationMajorVers();
  }

  public int getApplicationMinorVersion()
  {
    verifyArchived();
    return getOwner().getArchiveSchemaInfo().getApplicationMinorVers();
  }

  public int getExtensionsVersion()
  {
    verifyArchived();
    return getOwner().getArchiveSchemaInfo().getExtensionsVers();
  }

  public String getVersionString()
  {
    verifyArchived();
    return MetadataVersionProviderBase.getVersionString( getOwner() );
  }

  public static void storeFinally( RootInfo rootInfo, ArchiveFinalStatus status, Throwable exception )
  {
    // The root info is reloaded into the shared read-only bundle before the plugin receives it.
    rootInfo = (RootInfo) ReadOnlyBundle.getSharedInstance().loadBean( rootInfo.getID() );
    // The plugin receives the exception as a list of cause strings, not as the Throwable itself.
    Plugins.get( IArchiveSource.class ).storeFinally( rootInfo, status, ExceptionUtil.getCausesStrings( exception ) );
  }

  public static void restoreFinally( RootInfo rootInfo, ArchiveFinalStatus archiveFinalStatus, Throwable exception )
  {
    rootInfo = (RootInfo) ReadOnlyBundle.getSharedInstance().loadBean( rootInfo.getID() );
    Plugins.get( IArchiveSource.class ).retrieveFinally( rootInfo, archiveFinalStatus, ExceptionUtil.getCausesStrings( exception ) );
  }

  /**
   * @return the ArchiveState of the owner
   */
  private ArchiveState getArchiveState()
  {
    return getOwner().getArchiveState();
  }

  /**
   * @return the exclude-from-archive flag of the owner
   */
  private Boolean isExcludedFromArchive()
  {
    return getOwner().isExcludedFromArchive();
  }
}
