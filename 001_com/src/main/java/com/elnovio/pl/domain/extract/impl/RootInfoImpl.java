/*
 * Tracks a root entity's archive lifecycle: it records each archive attempt, exclusion by rules,
 * failure or success, and it schedules, checks and restores roots. Product-specific operations
 * throw UnsupportedOperationException, so each product's subclass must supply them. A failure is
 * filed under a shared ArchiveFailure record, keyed by its short message and found or created
 * under an exclusive lock in a separate system transaction, while the full trace goes to a
 * per-root ArchiveFailureDetails. Rule checks communicate through a string list stored on the
 * current ExecutionSession under "archiveproblem", which reportArchiveProblem fills and
 * runCommonArchiveEligibilityRules reads after invoking the root type's rule set.
 */
package com.elnovio.pl.domain.extract.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.metadata.internal.version.MetadataVersionProviderBase;
import com.elnovio.pl.domain.archive.tl.ArchiveFinalStatus;
import com.elnovio.pl.domain.archiving.ArchiveFailure;
import com.elnovio.pl.domain.archiving.ArchiveFailureDetails;
import com.elnovio.pl.domain.archiving.ArchiveWorkItem;
import com.elnovio.pl.domain.archiving.ArchiveWorkQueue;
import com.elnovio.pl.domain.archiving.UpgradeDatamodelInfo;
import com.elnovio.pl.domain.archiving.impl.UpgradeDatamodelInfoImpl;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.domain.extract.gen.RootInfoStub;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.ReadOnlyBundle;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.exception.InvalidStateForArchiveException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.purge.ArchiveState;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workqueue.WorkItemCreator;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.GWRunnable;

import gw.api.archiving.ArchivingUtil;
import gw.api.util.DisplayableException;
import gw.entity.IEntityType;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;
import gw.rules.ExecutionSession;
import gw.rules.InternalRuleSetCaller;
import gw.transaction.AbstractBundleTransactionCallback;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Base implementation that product root info classes extend, overriding the methods that throw
 * here.
 */
public class RootInfoImpl extends RootInfoStub implements RootInfo {

  public RootInfoImpl( RootInfo owner) {
    super(owner);
  }

  @Override
  public void setRoot( KeyableBean root) {
    throw newAbstractRootInfoException("setRoot()");
  }

  @Override
  public Extractable getRoot() {
    throw newAbstractRootInfoException("getRoot()");
  }

  @Override
  public void updateInfoOnArchive() {
    throw newAbstractRootInfoException("updateInfoOnArchive()");
  }

  @Override
  public void checkArchiveEligibility() {
    // Subclasses are expected to combine the two public runCommon... checks below into their own
    // eligibility check.
    throw new UnsupportedOperationException("checkArchiveEligibility() must be overridden by the root info object for each product. It should call runCommonRequiredArchiveEligibilityChecks() and runCommonArchiveEligibilityRules()");
  }

  @Override
  public boolean isArchived() {
    // Any non-null state counts as archived, whereas canRestore and verifyArchived accept only
    // TC_ARCHIVED.
    return getArchiveState() != null;
  }

  /**
   * Callers must set their exclusion fields after this call, because the reset inside it nulls the
   * exclude flag, reason, failure and details.
   */
  private void markArchiveAttempted() {
    // prevent the state column from containing garbage such as exclusion reason.
    resetToPreArchivedState();
    setArchiveSchemaInfo(com.elnovio.pl.domain.archiving.impl.UpgradeDatamodelInfoImpl.getLatest());
    setArchiveDate(PLDependencies.getCommonDependencies().getTimestamp());
  }

  private String emptyCheck(String message) {
    // A null or empty message becomes "<not specified>", so the log and the stored reason are
    // never blank.
    return StringUtils.isEmpty(message) ? "<not specified>" : message;
  }

  private String getInformationalString() {
    return PLDependencies.getDomainGraphSupport().getInformationalString(getOwner());
  }

  @Override
  public void skipArchivingThisTime(String message) {
    String messageToUse = emptyCheck(message);
    PLLoggerCategory.ARCHIVING.warn(PLDisplayKeys.Java_Archive_State_SkipThisTime.localize(getInformationalString(), messageToUse));
    // The excluded flag is not set here, so the root passes the required checks and can be tried
    // again on a later run.
    markArchiveAttempted();
    // intentionally call this last
    setExcludeReason(messageToUse);
  }

  @Override
  public void excludeFromArchiveBecauseOfRules(String reason) {
    PLLoggerCategory.ARCHIVING.warn(PLDisplayKeys.Java_Archive_State_ExcludedBecauseOfRules.localize(getInformationalString(), reason));
    markArchiveAttempted();
    // With the flag set, runCommonRequiredArchiveEligibilityChecks rejects this root on later
    // attempts until resetToPreArchivedState clears it.
    setExcludedFromArchive(true);
    setExcludeReason(reason);
  }

  /**
   * Excludes this root from archiving because of a failure. The failure is recorded by its short message,
   * shared between roots, and the full stack trace is kept in the failure details.
   */
  @Override
  public void excludeFromArchiveBecauseOfFailure(Exception e) {

    // There is a short exception string which we will use to determine if we have seen this error before.
    // If this error is new, we want to keep a lot of history about it, so we will store the long error
    // message in addition to the short error message.
    Throwable cause = ExceptionUtil.findExceptionCause(e);
    // The short message comes from the root cause and groups identical failures, while the long
    // message is the full stack trace of the outer exception.
    final String shortErrorMessage = getShortErrorMessage(cause);
    final String longErrorMessage = getLongErrorMessage(e);

    PLLoggerCategory.ARCHIVING.error(PLDisplayKeys.Java_Archive_State_ExcludedBecauseOfFailure.localize(getInformationalString(), longErrorMessage));

    // Determine if we have seen this error before
    final Query<ArchiveFailure> q = new QueryImpl<>(ArchiveFailure.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(ArchiveFailure.ARCHIVEFAILURE_PROP.get(), shortErrorMessage, true);
    // A first lookup without a lock keeps the common case of an already known failure cheap.
    ArchiveFailure result = (ArchiveFailure) q.getProcessor().getOnlyResult();

    if (result == null) { // Never seen this failure before.

      // Get a lock so that two threads don't try to set the same ArchiveFailure simultaneously
      final ArchiveFailure[] resultGottenInLock = new ArchiveFailure[1];
      try {
        ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
          @Override
          public void run() throws Exception {
            UpgradeDatamodelInfo recordForLocking = UpgradeDatamodelInfoImpl.getLatest();
            // Locking the latest UpgradeDatamodelInfo row serializes every thread that reaches
            // this block, so the lookup repeated under the lock cannot race another insert of the
            // same message.
            ServerDependencies.getTransactionManager().getSession().getLockManager().acquireExclusiveLock(
                Collections.singleton(recordForLocking));
            resultGottenInLock[0] = (ArchiveFailure) q.getProcessor().getOnlyResult();
            if (resultGottenInLock[0] == null) {
              // The new record is created in the system transaction's own bundle, so it is saved
              // by that transaction rather than by the root's bundle.
              resultGottenInLock[0] = ArchiveFailure.TYPE.newInstance(ServerDependencies.getTransactionManager().getSession().getBundle());
              resultGottenInLock[0].setArchiveFailure(shortErrorMessage);
            }
          }
        }));
      } catch (TransactionException te) {
        // The checked TransactionException is rethrown unchecked, because the method's signature
        // does not declare it.
        throw new RuntimeException(te);
      }
      // Adding the record to this root's bundle lets the root reference it, whether it was found
      // or just created.
      result = (ArchiveFailure) getBundle().add(resultGottenInLock[0]);
    }
    setArchiveState(null); // prevent from appearing to be archived

    // The new details are created before markArchiveAttempted but attached after it, so the reset
    // removes only the previous details record and not this one.
    ArchiveFailureDetails details = ArchiveFailureDetails.TYPE.newInstance(getBundle());
    details.setArchiveFailureDetails(longErrorMessage); // used primarily for debugging purposes, also see the above PLLoggerCategory
    markArchiveAttempted();
    setArchiveFailureDetails(details);
    setArchiveFailure(result);
    setExcludedFromArchive(true);
    // The reason stays null because the failure is recorded through the ArchiveFailure link
    // instead.
    setExcludeReason(null);
  }

  /**
   * Null message gives the exception class name; a multi-line message keeps only its first line,
   * so "Timeout\n at x" becomes "Timeout".
   */
  private String getShortErrorMessage(Throwable cause) {
    String shortErrorMessage = cause.getMessage();
    if (shortErrorMessage == null) {
      // Sometimes we can get a null message. This is usually in the case where an exception is wrapping an
      // exception. This is just a shortcut so is minor, but it has come up.
      return cause.getClass().getName();
    }
    int index = shortErrorMessage.indexOf('\n');
    if (index != -1) {
      shortErrorMessage = shortErrorMessage.substring(0, index);
    }
    return shortErrorMessage;
  }

  private String getLongErrorMessage(Exception e) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // printStackTrace also writes the chain of causes, so the long message holds the whole trace.
    e.printStackTrace(pw);
    return sw.toString();
  }

  @Override
  public void markArchived() {
    PLLoggerCategory.ARCHIVING.debug(PLDisplayKeys.Java_Archive_State_MarkedArchive.localize(getInformationalString()));
    markArchiveAttempted();
    // The state is set last because markArchiveAttempted only clears fields and does not touch the
    // state.
    setArchiveState(ArchiveState.TC_ARCHIVED.get());
  }

  @Override
  public void reportArchiveProblem(String reason) {
    ExecutionSession session = ExecutionSession.getCurrent();
    // Problems can be reported only while rules run, because the list lives on the rule
    // ExecutionSession.
    if (session == null) {
      throw new IllegalStateException(PLDisplayKeys.Java_Rules_Archive_CanOnlyBeInvokedFromRules.localize());
    }

    List<String> reportedProblem = getReportedArchiveProblem(session);
    // The list is stored on the session, so adding to it here is enough for the later read in
    // runCommonArchiveEligibilityRules.
    reportedProblem.add(reason);
  }

  @Override
  public boolean hasReportedArchiveProblem() {
    ExecutionSession session = ExecutionSession.getCurrent();
    // Outside a session this gets a fresh empty list and so returns false.
    return !getReportedArchiveProblem(session).isEmpty();
  }

  /**
   * Creates the list on first use and stores it on the session; with a null session it returns a
   * throwaway list that is never stored.
   */
  private List<String> getReportedArchiveProblem(ExecutionSession session) {
    List<String> reportedProblem;
    if (session != null) {
      reportedProblem = (List<String>) session.getAttribute("archiveproblem");
      if (reportedProblem == null ) {
        reportedProblem = new ArrayList<String>();
        session.setAttribute("archiveproblem", reportedProblem);
      }
    } else {
      reportedProblem = new ArrayList<String>();
    }
    return reportedProblem;
  }

  /**
   * Stops archiving of this root by throwing an InvalidStateForArchiveException with the given message.
   */
  @Override
  public void skipFromArchiving(String message) {
    throw new InvalidStateForArchiveException(message, true);
  }

  @Override
  public boolean canRestore() {
    // Both retrieval availability and an exact TC_ARCHIVED state are required; any other non-null
    // state cannot be restored.
    return PLDependencies.getArchiveOverlord().isRetrieveAvailable() && ArchiveState.TC_ARCHIVED.get().equals(getArchiveState());
  }

  private UnsupportedOperationException newAbstractRootInfoException(String methodName) {
    return new UnsupportedOperationException(methodName + " should be overridden by the root info object for each product");
  }

  //
  // Protection from archiving a root that was archive excluded or already archived.
  //
  public void runCommonRequiredArchiveEligibilityChecks(RootInfo owner) {
    // An excluded root fails with IllegalStateException, while a root that already has a state
    // fails with InvalidStateForArchiveException.
    if (owner.isExcludedFromArchive() == Boolean.TRUE) {
      throw new IllegalStateException(PLDisplayKeys.Java_Archive_ArchiveWorkQueue_NotEligible_Excluded.localize());
    }

    if (owner.getArchiveState() != null) {
      throw new InvalidStateForArchiveException(PLDisplayKeys.Java_Archive_ArchiveWorkQueue_NotEligible_ArchiveState.localize(owner.getArchiveState()));
    }
  }

  public void runCommonArchiveEligibilityRules(RootInfo owner) {
    Extractable root = owner.getRoot();

    // The assert runs only when assertions are enabled; otherwise a null root fails at the cast
    // and method call below.
    assert root != null : "Cannot process rules on a null root";

    KeyableBean rootBean = (KeyableBean) root;
    IType beanType = rootBean.getEntityIntrinsicType().getRootType();
    // For a root whose type's relative name is Widget, this looks up
    // "rules.Archive.DefaultGroupWidgetArchivingRules".
    final String typeName = "rules.Archive.DefaultGroup" + beanType.getRelativeName() + "ArchivingRules";
    IType type = TypeSystem.getByFullNameIfValid(typeName);
    // If no rule set of that name exists, the rules step is skipped and the root counts as
    // eligible.
    if (type != null) {
      ExecutionSession session = InternalRuleSetCaller.invokeWithType(rootBean, type);
      List<String> problems = getReportedArchiveProblem(session);
      if (!problems.isEmpty()) {
        // With problems "a" and "b" the message becomes the localized prefix followed by " [a]
        // [b]".
        StringBuilder buffer = new StringBuilder(PLDisplayKeys.Java_Rules_Archive_CannotArchive.localize());
        for (String problem : problems) {
          buffer.append(" [").append(problem).append("]");
        }
        throw new InvalidStateForArchiveException(buffer.toString());
      }
    }
  }

  public static KeyableBean restore( RootInfo rootInfo) {
    // The root info's own bundle is reused when it is writable; otherwise a new bundle is made and
    // the root info is added to it.
    final EntityBundleImpl bundle = rootInfo.getBundle().isWriteable() ?
        (EntityBundleImpl) rootInfo.getBundle() : new EntityBundleImpl();
    RootInfo instance = (RootInfo) bundle.add((KeyableBean) rootInfo);

    KeyableBean root = ArchivingUtil.restore(instance, bundle);

    // Clearing the state and the other archive fields makes the restored root look as if it had
    // never been archived.
    instance.setArchiveState(null);
    instance.resetToPreArchivedState();
    instance.setRoot(root);

    // Fix up retired status.  Any archived entity that has a non-null, non-zero retired column is
    // retired, but archived child entities don't indicate this.  Now that they are restored, they need
    // to be marked as retired.
    bundle.getCommitOptions().addBundleTransactionCallback(new AbstractBundleTransactionCallback() {
      @Override
      public void afterSetIds() {
        for (Object b: bundle.getBeansToBeInsertedInOrder()) {
          KeyableBean kb = (KeyableBean) b;
          final IEntityType t = kb.getEntityIntrinsicType();
          if (t.isRetireable()) {
            final IColumnPropInfoInternal retiredColumn = EditableRetireableBean.RETIRED_DYNPROP.get(t);
            Object retiredValue = kb.getFieldValue(retiredColumn);
            // A non-null, non-zero retired value marks the bean as retired, and the value is
            // replaced with the bean's own id.
            if (retiredValue != null && 0 != ((Number) retiredValue).longValue()) {
              kb.setFieldValue(retiredColumn, kb.getId().getObjValue());
            }
          }
        }
      }
    });
    // The bundle is not committed here, so the retired fix-up takes effect only when the caller
    // commits it.
    return (KeyableBean) instance.getRoot();
  }

  @Override
  public void resetToPreArchivedState() {
    // The archive state is left as it is; only the attempt date, schema info, exclusion fields and
    // failure links are cleared.
    PLLoggerCategory.ARCHIVING.debug(PLDisplayKeys.Java_Archive_State_ResetExclusionFlag.localize(getInformationalString()));
    setArchiveDate(null);
    setArchiveSchemaInfo(null);
    setExcludedFromArchive(null);
    setExcludeReason(null);
    setArchiveFailure(null);
    if (getArchiveFailureDetails() != null) {
      // The details record is removed as well as unlinked, because it belongs only to this root.
      getArchiveFailureDetails().remove();
      setArchiveFailureDetails(null);
    }
  }

  @Override
  public void scheduleForArchive() {
    throw newAbstractRootInfoException("scheduleForArchive()");
  }

  public void scheduleForArchive(RootInfo owner) {
    // When the store queue is unavailable, the method only logs the store status and returns
    // without raising an error.
    if (!PLDependencies.getArchiveOverlord().isStoreQueueAvailable()) {
      PLLoggerCategory.SERVER_BATCHPROCESS.info(PLDependencies.getArchiveOverlord().getStoreStatus().getDescription());
    } else {
      // An excluded root cannot be scheduled and the user sees a displayable message.
      if (Boolean.TRUE.equals(isExcludedFromArchive())) {
        throw new DisplayableException(PLDisplayKeys.Java_Archive_ArchiveWorkQueue_NotEligible_Excluded);
      }

      // The work item lives in its own bundle and is committed at once, independent of any bundle
      // the caller holds.
      EntityBundle bundle = new EntityBundleImpl();
      WorkItemCreator<Key, ArchiveWorkItem> workItemCreator = ArchiveWorkQueue.getWorkItemCreatorInstance();
      ArchiveWorkItem workItem = workItemCreator.createWorkItem(((KeyableBean) owner).getId(), BatchProcessType.TC_ARCHIVE.get(), bundle);
      workItem.setCreationTime(PLDependencies.getSystemClock().getDateTime()); // set new time
      // High priority and a fresh creation time move a manually scheduled root ahead of items that
      // are already queued.
      workItem.setPriority(ArchiveWorkQueue.HIGH_PRIORITY_ITEM);

      bundle.commit();
    }
  }

  private void verifyArchived() {
    // The version getters below read the stored schema info and so are valid only for roots in
    // TC_ARCHIVED state.
    if (getArchiveState() != ArchiveState.TC_ARCHIVED.get())
      throw new IllegalStateException("Root is not archived.");
  }

  @Override
  public int getPlatformMajorVersion() {
    verifyArchived();
    return getArchiveSchemaInfo().getPlatformMajorVers();
  }

  @Override
  public int getPlatformMinorVersion() {
    verifyArchived();
    return getArchiveSchemaInfo().getPlatformMinorVers();
  }

  @Override
  public int getApplicationMajorVersion() {
    verifyArchived();
    return getArchiveSchemaInfo().getApplicationMajorVers();
  }

  @Override
  public int getApplicationMinorVersion() {
    verifyArchived();
    return getArchiveSchemaInfo().getApplicationMinorVers();
  }

  @Override
  public int getExtensionsVersion() {
    verifyArchived();
    return getArchiveSchemaInfo().getExtensionsVers();
  }

  @Override
  public String getVersionString() {
    verifyArchived();
    // Passes this object as the source of the version fields read by the getters above.
    return MetadataVersionProviderBase.getVersionString(this);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static void storeFinally(RootInfo rootInfo, ArchiveFinalStatus status, Throwable exception) {
    // Reload the root info from the shared read-only bundle before handing it to the plugin.
    rootInfo = (RootInfo) ReadOnlyBundle.getSharedInstance().loadBean(((KeyableBean) rootInfo).getId());
    // The exception is converted to its cause strings before the plugin is called.
    Plugins.get(IArchiveSource.class).storeFinally(rootInfo, status, ExceptionUtil.getCausesStrings(exception));
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static void restoreFinally(RootInfo rootInfo, ArchiveFinalStatus archiveFinalStatus, Throwable exception) {
    // Reload the root info from the shared read-only bundle before handing it to the plugin.
    rootInfo = (RootInfo) ReadOnlyBundle.getSharedInstance().loadBean(((KeyableBean) rootInfo).getId());
    // Mirrors storeFinally, but reports the end of a restore through the plugin's retrieveFinally
    // callback.
    Plugins.get(IArchiveSource.class).retrieveFinally(rootInfo, archiveFinalStatus, ExceptionUtil.getCausesStrings(exception));
  }

}
