/*
 * Polls the database for outbound messages of one destination that are ready to be prepared, and
 * returns their IDs oldest first, up to a per-instance limit. For each ID, process runs the
 * MessageBeforeSend plugin inside its own transaction on a freshly reloaded and optionally locked
 * copy of the message, then marks it bound so later polls skip it. error instead increments the
 * retry count, and the query excludes messages whose count has reached RETRY_MAX. Both write paths
 * commit through a bundle that ignores version conflicts, pre-update rules and validation.
 */
package com.elnovio.pl.system.integration.messaging.preprocess;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.logging.PLLoggingMarker;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOptionInternalAccess;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.exception.DBLockNotFoundException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.CommitOptions;
import com.elnovio.pl.system.transaction.ScopedUserTransaction;
import com.elnovio.pl.system.util.SystemClock;

import entity.FrozenSetMember;
import entity.Message;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.database.Query;
import gw.api.database.QueryHint;
import gw.api.database.QueryHints;
import gw.api.database.Relop;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.logging.MDCContextUpdater;
import gw.pl.logging.ElapsedTime;
import gw.pl.logging.LogMessageParams;
import gw.pl.logging.LoggerCategory;
import gw.pl.messaging.MessageStatus;
import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;
import gw.plugin.messaging.MessageBeforeSend;

import java.sql.SQLRecoverableException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

import static com.elnovio.commons.profiler.Profiler.push;
import static com.elnovio.pl.logging.PLTraceabilityUtils.getTraceabilityIDMDCContextUpdater;
import static com.elnovio.pl.logging.TraceabilityIDPluginWrapper.INSTANCE;
import static com.elnovio.pl.system.dependency.PLDependencies.getMessageFinder;
import static com.elnovio.pl.system.dependency.PLDependencies.getSuperUserIdentifier;
import static com.elnovio.pl.system.dependency.PLDependencies.getSystemClock;
import static com.elnovio.pl.system.dependency.ServerDependencies.getLockManagerFactory;
import static com.elnovio.pl.system.dependency.ServerDependencies.getTransactionManager;
import static com.elnovio.pl.system.internal.InternalMethods.asIQueryResultInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asMessageInternal;
import static entity.FrozenSetMember.FROZENSET_DYNPROP;
import static entity.Message.BOUND_PROP;
import static entity.Message.CREATIONTIME_PROP;
import static entity.Message.DESTINATIONID_PROP;
import static entity.Message.ID_PROP;
import static entity.Message.RETRYCOUNT_PROP;
import static entity.Message.STATUS_PROP;
import static gw.api.database.Queries.createQuery;
import static gw.api.system.PLConfigParameters.UseOracleHintsOnMessageQueries;
import static gw.logging.TraceabilityIDCreationPoint.OUTBOUND_MESSAGE_DISTRIBUTED_PREPROCESS;
import static gw.pl.util.StaticInt.get;
import static gw.pl.util.StaticInt.inc;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.util.Optional.ofNullable;

/**
 * Preprocessor based on DB polling.
 *
 */
public class PreprocessorDB implements IMessageProcessor {

  /**
   * Property key under which augmentProfiler records the lease spec on each profiler frame.
   */
  protected static final String ENTRY_POINT_ATTRIBUTE = "EntryPoint";

  /* Max loop retries when preprocessing a message */
  public static final int RETRY_MAX = 2;

  /* Max number of messages returned by a single query */
  public final int MAX_MSGS_QUERY_LIMIT;

  /**
   * Read once when the class loads; when false, lockAndLoadMessageWithCurrentBundleOptions takes
   * no locks at all.
   */
  protected static final boolean _lockMsg = PLConfigParameters.LockDuringDistributedMessageRequestHandling.getValue();

  /**
   * Only consulted when _lockMsg is true, and only if the message has a primary object key.
   */
  protected static final boolean _lockPrimary = PLConfigParameters.LockPrimaryEntityDuringMessageHandling.getValue();

  private static final Logger log = LoggerCategory.MESSAGING_PREPROCESSOR;

  private final PreprocessorContext _ctx;

  /**
   * The context's query limit serves both as the chunk size of the result set and as the cap on
   * IDs returned by toList.
   */
  public PreprocessorDB(PreprocessorContext ctx) {
    _ctx = ctx;
    MAX_MSGS_QUERY_LIMIT = ctx.messagequerylimit();
  }

  public static PreprocessorDB createProcessor(PreprocessorContext ctx) {
    return new PreprocessorDB(ctx);
  }

  @Override
  public List<Long> messages(int destId) {
    return findMessages(destId);
  }

  @Override
  public boolean process(long messageId) {
    // Failures come back as false rather than as an exception; only Errors propagate.
    return preprocess(messageId, _ctx.messagerequest(), _ctx.persist());
  }

  @Override
  public boolean error(long messageId) {
    return preprocessError(messageId);
  }

  /**
   * Returns a number of available non-bound messages for a given destination.
   */
  private List<Long> findMessages(int destId) {
    try (ProfilerFrame _p = Profiler.push(ProfilerTag.MESSAGING_PREPROCESSOR_GET_MESSAGES)) {
      augmentProfiler(_p);
      IQueryBeanResult queryBeanResult = queryMessages(destId);
      // The query is not limited in SQL; toList stops reading keys once MAX_MSGS_QUERY_LIMIT have
      // been collected.
      return toList(queryBeanResult, MAX_MSGS_QUERY_LIMIT);
    }
  }

  private void augmentProfiler(ProfilerFrame _p) {
    _p.setPropertyValue(ENTRY_POINT_ATTRIBUTE, "Preprocessor = " + _ctx.leasespec().toCode());
  }

  private SystemClock systemClock() {
    return getSystemClock();
  }

  private IQueryBeanResult queryMessages(int destId) {
    IEntityType messageType = Message.TYPE.get();
    Query<Message> q = createQuery(messageType);
    q.compare(DESTINATIONID_PROP.get(), Relop.Equals, get(destId));
    // Status must match and bound must be null or false, so messages already claimed by a
    // preprocess call are left out.
    q.compare(STATUS_PROP.get(), Relop.Equals, get(1)).or(
        r -> r.compare(BOUND_PROP.get(), Relop.Equals, null).compare(BOUND_PROP.get(), Relop.Equals, FALSE)
    );
    // With RETRY_MAX of 2, a message is returned at retry counts 0 and 1 and drops out after error
    // has been called twice.
    q.compare(RETRYCOUNT_PROP.get(), Relop.LessThan, get(RETRY_MAX));
    // The frozen-set condition applies only when the Message type is assignable to
    // FrozenSetMember.
    if (TypeUtil.isNominallyOrStructurallyAssignable(FrozenSetMember.TYPE.get(), messageType)) {
      q.compare(FROZENSET_DYNPROP.get(messageType), Relop.Equals, null);
    }
    addIndexHint(q);
    IQueryBeanResult processor = q.select();
    processor.orderBy(CREATIONTIME_PROP.get());
    // The global cache is bypassed so that status and bound values come from the database rather
    // than from a cached copy.
    processor.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    asIQueryResultInternal(processor).setChunkingProcessor(new ResultSetChunkingProcessor(MAX_MSGS_QUERY_LIMIT));
    return processor;
  }

  /**
   * Adds an Oracle index hint over the filter and ordering columns only when the configuration
   * parameter is on; otherwise the query is unchanged.
   */
  private static void addIndexHint(Query q) {
    if (UseOracleHintsOnMessageQueries.getValue()) {
      QueryHint hint = QueryHints.createOracleIndexHint(
          STATUS_PROP.get(),
          DESTINATIONID_PROP.get(),
          BOUND_PROP.get(),
          CREATIONTIME_PROP.get(),
          RETRYCOUNT_PROP.get(),
          ID_PROP.get()
      );
      q.addHint(hint);
    }
  }

  /**
   * Returns true once the transaction commits, even if the message turned out not to be
   * processable. It returns false for any non-Error throwable and skips logging when the cause is
   * an SQLRecoverableException.
   */
  private boolean preprocess(final long messageId, final MessageBeforeSend msgReq, boolean persist) {
    try {
      transaction(() -> {
        try (ProfilerFrame _p = push(ProfilerTag.MESSAGING_PREPROCESSOR_PRE_PROCESS)) {
          augmentProfiler(_p);
          // Three timestamps are stored: this one before loading and locking, beforeSendLockedTime
          // after the message is confirmed processable, and beforeSendTime after the plugin
          // returns.
          Date beforeSendLockTime = systemClock().getDateTime();
          Message message = loadMessage(messageId, "preprocess");
          try (MDCContextUpdater ignored = getTraceabilityIDMDCContextUpdater(
              INSTANCE.withTraceabilityID(
                  OUTBOUND_MESSAGE_DISTRIBUTED_PREPROCESS,
                  ofNullable(message).map(Message::getTraceabilityID),
                  ofNullable(message)
              )
          )) {
            // The state is rechecked on the reloaded message because another caller may have bound
            // it after findMessages ran. That case is counted as a cache miss and as contention.
            if (isProcessable(message)) {
              _ctx.statistics().notifyCacheHit();
              log.debug("*****cache*****, hit, {}, {}", _ctx.nodeid(), messageId);
              Date beforeSendLockedTime = systemClock().getDateTime();
              long startTime = System.nanoTime();
              String transformedPayload = msgReq.beforeSend(message);
              PLLoggerCategory.MESSAGING_KPI.info(
                  PLLoggingMarker.MESSAGE_BEFORE_SEND,
                  "Message payload transformed before sending {}",
                  LogMessageParams.create()
                      .put("messageId", message.getID().toString())
                      .put(ElapsedTime.of(System.nanoTime() - startTime, TimeUnit.NANOSECONDS))
              );
              // When persist is false the transformed payload is discarded, but the message is
              // still marked bound.
              if (persist) {
                message.setPayload(transformedPayload);
              }
              message.setBound(TRUE);
              asMessageInternal(message).setBeforeSendLockTime(beforeSendLockTime);
              asMessageInternal(message).setBeforeSendLockedTime(beforeSendLockedTime);
              asMessageInternal(message).setBeforeSendTime(systemClock().getDateTime());
            } else {
              _ctx.statistics().notifyCacheMiss();
              _ctx.statistics().processMessageContention();
              log.debug("*****cache*****, miss, {}, {}", _ctx.nodeid(), messageId);
            }
          }
        }
      });
      return true;
    } catch (Error e) {
      throw e;
    } catch (Throwable t) {
      if (!(t.getCause() instanceof SQLRecoverableException)) {
        log.error("preprocess", t);
      }
      return false;
    }
  }

  /**
   * Runs in its own transaction, separate from any failed preprocess call, so the retry-count
   * increment commits on its own.
   */
  private static boolean preprocessError(final long messageId) {
    try {
      transaction(() -> {
        Message message = loadMessage(messageId, "preprocessError");
        asMessageInternal(message).setRetryCount(inc(message.getRetryCount()));
      });
      return true;
    } catch (Error e) {
      throw e;
    } catch (Throwable t) {
      log.error("preprocessError", t);
    }
    return false;
  }

  /**
   * Runs the operation as the system services user in a new bundle carrying the options below, and
   * commits it through the transaction manager.
   */
  private static void transaction(final GWRunnable operation) throws TransactionException {
    EntityBundleImpl commitBundle = getBundleWithCommitOptions();
    ScopedUserTransaction tx = new ScopedUserTransaction(commitBundle, getSuperUserIdentifier().getSystemServicesUserId(), operation);
    getTransactionManager().execute(tx);
  }

  /**
   * Because version conflicts are ignored, a commit does not fail when another transaction has
   * updated the same message row. Bean change events, pre-update rules and validation are also
   * skipped.
   */
  private static EntityBundleImpl getBundleWithCommitOptions() {
    EntityBundleImpl bundle = new EntityBundleImpl();
    CommitOptions commitOptions = new CommitOptions();
    commitOptions.setIgnoreBeanChangeEvents(true);
    commitOptions.setIgnorePreUpdateRules(true);
    commitOptions.setIgnoreVersionConflicts(true);
    commitOptions.setValidationOption(BundleValidationOptionInternalAccess.FRIEND_ACCESSOR.access().validateNothing());
    bundle.setCommitOptions(commitOptions);
    return bundle;
  }

  private static Message loadMessage(long messageId, String whenExecuted) {
    return lockAndLoadMessageWithCurrentBundleOptions(messageId, whenExecuted);
  }

  /**
   * Works on the bundle of the transaction currently executing, which is the one created by
   * getBundleWithCommitOptions. It returns null when a DBLockNotFoundException is raised.
   */
  private static Message lockAndLoadMessageWithCurrentBundleOptions(long messageId, String whenExecuted) {
    EntityBundleImpl bundle = getTransactionManager().getSession().getBundle();
    bundle.setBackingEntitySource(DatabaseDependencies.getEntitySource());
    try {
      Key messageKey = new Key(Message.TYPE.get(), messageId);
      // If configured, acquire concurrent read locks on the primary object and on the message.
      if (_lockMsg) {
        // The primary object key is looked up only when message locking is enabled. A null key
        // skips the primary lock, but the message lock is still taken.
        Key primaryObjectKey = getMessageFinder().getPrimaryObjectKey(messageKey);
        if (primaryObjectKey != null && _lockPrimary) {
          log.debug(whenExecuted + " Acquiring lock on primary object " + primaryObjectKey);
          getLockManagerFactory().getLockManager().acquireConcurrentReadLock(primaryObjectKey, "primary entity " + whenExecuted);
        }
        log.debug(whenExecuted + " Acquiring lock on message " + messageKey);
        getLockManagerFactory().getLockManager().acquireConcurrentReadLock(messageKey, "message " + whenExecuted);
      }
      // Evicting before loading forces the bean to be read again from the database, so the checks
      // in isProcessable see current status and bound values.
      bundle.evict(messageKey);
      return (Message) bundle.loadBean(messageKey);
    } catch (DBLockNotFoundException e) {
      return null;
    }
  }

  /**
   * A message is processable only if it was loaded, its status is pending send, it is not bound,
   * and it is not a frozen FrozenSetMember.
   */
  private static boolean isProcessable(Message msg) {
    return (msg != null) && MessageStatus.isPendingSend(msg.getStatus()) && !isBound(msg) && (!(msg instanceof FrozenSetMember) || !((FrozenSetMember) msg).isFrozen());
  }

  private static boolean isBound(Message message) {
    // A null bound value counts as not bound.
    return TRUE.equals(message.isBound());
  }

  /**
   * Because max is decremented before each check, at most max keys are read. For example, max 3
   * admits passes at 2, 1 and 0 and stops at -1, while max 0 returns an empty list.
   */
  private static List<Long> toList(IQueryBeanResult primaryQP, int max) {
    ImmutableList.Builder<Long> messageIds = ImmutableList.builder();
    for (Iterator qpIter = primaryQP.keyIterator(); --max >= 0 && qpIter.hasNext(); ) {
      Key messageKey = (Key) qpIter.next();
      messageIds.add(messageKey.getValue());
    }
    return messageIds.build();
  }

}
