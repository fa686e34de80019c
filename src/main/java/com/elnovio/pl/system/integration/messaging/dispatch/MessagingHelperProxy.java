/*
 * Splits MessagingHelper calls into two groups: lookups, message retry and skip, acknowledgements
 * and statistics queries go straight to the wrapped implementation, while destination-control
 * calls run through execute. execute asks the DestinationManager which server owns the
 * destination. If this server owns it, the wrapped implementation runs. If another server does,
 * the call is sent by method name, parameter types and arguments through forwardCallToServer. If
 * no server owns it, the Operation's fallback decides the result. Each routed method builds an
 * anonymous Operation that captures its final arguments for both branches.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.google.common.base.Strings;
import com.elnovio.pl.system.cluster.AcceptsForwardedCalls;
import com.elnovio.pl.system.cluster.ForwardingProxyBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationInvalidException;
import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationStoppedException;

import entity.KeyableBean;
import entity.Message;

import gw.api.admin.DestinationMessageStatistics;
import gw.api.admin.EventMessage;
import gw.api.admin.SafeOrderedObjectMessageStatistics;
import gw.api.database.IQueryBeanResult;
import gw.api.messaging.ExternalDestinationConfig;
import gw.api.messaging.MessageProcessingDirection;
import gw.api.webservice.messagingTools.Acknowledgement;
import gw.api.webservice.messagingTools.MessageOptionalFields;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.logging.LoggerCategory;
import gw.pl.persistence.core.Key;
import gw.plugin.messaging.CommitException;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;

import typekey.ErrorCategory;
import typekey.MessageDestinationStatus;

/**
 * Delegates to a MessagingHelper and forwards destination operations to the server
 * that owns the destination.
 */
public class MessagingHelperProxy extends ForwardingProxyBase
    implements MessagingHelper
{
  // Class member variables
  protected static final Logger log = LoggerCategory.MESSAGING;

  /**
   * The wrapped helper that does the real work; set by the constructor and used by every local
   * branch and every plain delegate below.
   */
  protected MessagingHelper _impl = null;

  // Constructor.  Do not use directly
  protected MessagingHelperProxy(MessagingHelper impl) {
    _impl = impl;
  }

  /**
   * Returns the MessagingHelper interface rather than the runtime class of _impl, so forwarded
   * calls are described in terms of the interface's signatures.
   */
  protected Class getImplementingClass() {
    return MessagingHelper.class;
  }

  /**
   * Class.getMethod finds only public members and needs exact parameter types. For example,
   * int.class where the interface declares Integer throws NoSuchMethodException, so the Class
   * arrays built below must mirror the interface exactly.
   */
  protected Method getMethodFromName(String methodName, Class[] argTypes) throws NoSuchMethodException {
    return MessagingHelper.class.getMethod(methodName, argTypes);
  }

  /**
   * Primary-object lookups are not routed by destination owner; they run on whichever server
   * receives the call.
   */
  public IEntityType getPrimaryObjectType(int destID) {
    return _impl.getPrimaryObjectType(destID);
  }

  public EventMessage[] getMessagesForPrimaryObject(Key primaryObjectId) {
    return _impl.getMessagesForPrimaryObject(primaryObjectId);
  }

  public Key makePrimaryObjectKey(int destID, long primaryObjectId) {
    return _impl.makePrimaryObjectKey(destID, primaryObjectId);
  }

  public KeyableBean findPrimaryObjectByName(IEntityType objectType, String publicID) {
    return _impl.findPrimaryObjectByName(objectType, publicID);
  }

  public KeyableBean findPrimaryObjectByName(int destID, String publicID) {
    return _impl.findPrimaryObjectByName(destID, publicID);
  }

  public boolean canFindPrimaryObjectByName(int destID) {
    return _impl.canFindPrimaryObjectByName(destID);
  }

  public boolean canFindPrimaryObjectByName(IEntityType objectType) {
    return _impl.canFindPrimaryObjectByName(objectType);
  }

  public boolean hasNoPrimaryObjectType() {
    return _impl.hasNoPrimaryObjectType();
  }

  public ILinkPropertyInfo getPrimaryObjectColumn(IEntityType objectType) {
    return _impl.getPrimaryObjectColumn(objectType);
  }

  public ILinkPropertyInfo getPrimaryObjectColumn(int destinationId) {
    return _impl.getPrimaryObjectColumn(destinationId);
  }

  public List<IEntityType> getAlternativePrimaryObjectTypes() {
    return _impl.getAlternativePrimaryObjectTypes();
  }

  public IEntityType getDefaultPrimaryObjectType() {
    return _impl.getDefaultPrimaryObjectType();
  }  

  /**
   * Both accessors fetch the QPlexor from PLDependencies on each call; this proxy keeps no
   * reference to it.
   */
  protected QPlexor getQPlexor() {
    return qplexor();
  }

  protected QPlexor qplexor() {
    return PLDependencies.getQPlexor();
  }

  /**
   * Looked up on every call, like the QPlexor; nothing is cached in this proxy.
   */
  protected DestinationManager destmgr() {
    return PLDependencies.getDestinationManager();
  }

  /**
   * Returns the owning server's id, or null when no server owns destID; execute branches on
   * exactly that null check and on equality with the local server id.
   */
  protected String getDestinationOwner(int destID) {
    return destmgr().getDestinationOwner(destID);
  }

  /**
   * Routed by owner: the local branch calls _impl, and the remote branch forwards the method name
   * with a Class array matching the interface signature (int, MessageProcessingDirection) and the
   * same values in the same order.
   */
  @AcceptsForwardedCalls
  public boolean suspendDestination(final int destID, final MessageProcessingDirection type) {
    return execute(destID, new Operation<Boolean>() {
      @Override
      public Boolean localCall() {
        return _impl.suspendDestination(destID, type);
      }

      @Override
      public Boolean remoteCall(final String serverId) {
        // serverId holds the local server's id passed in by execute, not the owner, so the target
        // is read again from getDestinationOwner; the untyped result from forwardCallToServer is
        // cast back to Boolean.
        return (Boolean) forwardCallToServer(getDestinationOwner(destID), "suspendDestination"
        , new Class[] {int.class, MessageProcessingDirection.class}, new Object[] {destID, type});
      }
    });
  }

  @AcceptsForwardedCalls
  public boolean resumeDestination(final int destID, final MessageProcessingDirection type) {
    return execute(destID, new Operation<Boolean>() {
      @Override
      public Boolean localCall() {
        return _impl.resumeDestination(destID, type);
      }

      @Override
      public Boolean remoteCall(final String serverId) {
        return (Boolean) forwardCallToServer(getDestinationOwner(destID), "resumeDestination"
                , new Class[]{int.class, MessageProcessingDirection.class}, new Object[]{destID, type});
      }
    });
  }

  /**
   * Void operations return null from both branches only to satisfy the generic Operation type;
   * execute's result is discarded here.
   */
  @AcceptsForwardedCalls
  public void restartDestination(final int destID, final int timeToDrain) {
    execute(destID, new Operation<Void>() {
      @Override
      public Void localCall() {
        _impl.restartDestination(destID, timeToDrain);
        return null;
      }

      @Override
      public Void remoteCall(final String serverId) {
        forwardCallToServer(getDestinationOwner(destID), "restartDestination"
                , new Class[]{int.class, int.class}, new Object[]{destID, timeToDrain});
        return null;
      }
    });
  }

  /**
   * Same routing as suspend and resume; timeToDrain is passed unchanged to whichever server owns
   * the destination.
   */
  @AcceptsForwardedCalls
  public boolean stopDestination(final int destID, final int timeToDrain) {    
    return execute(destID, new Operation<Boolean>() {
          @Override
          public Boolean localCall() {
            return _impl.stopDestination(destID, timeToDrain);
          }

          @Override
          public Boolean remoteCall(final String serverId) {
            return (Boolean) forwardCallToServer(getDestinationOwner(destID), "stopDestination"
                    , new Class[]{int.class, int.class}, new Object[]{destID, timeToDrain});
          }
    });
  }

  /**
   * Returns ids of messages the owning server reports as in flight; with no owner this throws
   * DestinationStoppedException through the default fallback.
   */
  @AcceptsForwardedCalls
  public Collection<Long> inflightMessages(final int destID) {
    return execute(destID, new Operation<Collection<Long>>() {
      @Override
      public Collection<Long> localCall() {
        return _impl.inflightMessages(destID);
      }

      @Override
      public Collection<Long> remoteCall(final String serverId) {
        // The cast to Collection<Long> is unchecked: element types are not verified at runtime, so
        // a mismatch would surface only when an element is read as a Long.
        return (Collection<Long>) forwardCallToServer(getDestinationOwner(destID), "inflightMessages"
                , new Class[]{int.class}, new Object[]{destID});
      }
    });
  }

  @AcceptsForwardedCalls
  public ExternalDestinationConfig getExternalConfiguration(final int destID) {
    return execute(destID, new Operation<ExternalDestinationConfig>() {
      @Override
      public ExternalDestinationConfig localCall() {
        return _impl.getExternalConfiguration(destID);
      }

      @Override
      public ExternalDestinationConfig remoteCall(final String serverId) {
        return (ExternalDestinationConfig) forwardCallToServer(getDestinationOwner(destID), "getExternalConfiguration"
                , new Class[]{int.class}, new Object[]{destID});
      }
    });
  }


  /**
   * The first two settings are primitives, and the rest are boxed types that may be null; the
   * forwarded Class array mirrors that split.
   */
  @AcceptsForwardedCalls
  public void configureDestination(final int destID, final int timeToWaitInSec, final Integer maxretries
      , final Long initialretryinterval, final Integer retrybackoffmultiplier, final Integer pollinterval
      , final Integer numsenderthreads, final Integer chunksize) {

    execute(destID, new Operation<Void>() {
      @Override
      public Void localCall() {
        _impl.configureDestination(destID, timeToWaitInSec, maxretries, initialretryinterval, retrybackoffmultiplier
          , pollinterval, numsenderthreads, chunksize);
        return null;
      }

      @Override
      public Void remoteCall(final String serverId) {
        // Class entries must line up one-to-one with the Object values: int, int, Integer, Long,
        // then four Integers, matching the parameter order of the interface method.
        forwardCallToServer(getDestinationOwner(destID), "configureDestination"
                , new Class[]{int.class, int.class, Integer.class, Long.class, Integer.class
                , Integer.class, Integer.class, Integer.class}, new Object[]{destID, timeToWaitInSec
                , maxretries, initialretryinterval, retrybackoffmultiplier, pollinterval, numsenderthreads
                , chunksize});
        return null;
      }
    });
  }

  /**
   * With no owner this does not return false; it throws DestinationStoppedException via the
   * Operation's default fallback.
   */
  @AcceptsForwardedCalls
  public boolean isSuspended(final int destID, final MessageProcessingDirection direction) {
    return execute(destID, new Operation<Boolean>() {
          @Override
          public Boolean localCall() {
            return _impl.isSuspended(destID, direction);
          }

          @Override
          public Boolean remoteCall(final String serverId) {
            return (Boolean) forwardCallToServer(getDestinationOwner(destID), "isSuspended"
                    , new Class[]{int.class, MessageProcessingDirection.class}, new Object[]{destID, direction});
          }
    });
  }

  /**
   * Same routing and no-owner behaviour as isSuspended, just querying the resumed state.
   */
  @AcceptsForwardedCalls
  public boolean isResumed(final int destID, final MessageProcessingDirection direction) {
    return execute(destID, new Operation<Boolean>() {
       @Override
       public Boolean localCall() {
         return _impl.isResumed(destID, direction);
       }

       @Override
       public Boolean remoteCall(final String serverId) {
         return (Boolean) forwardCallToServer(getDestinationOwner(destID), "isResumed"
                 , new Class[]{int.class, MessageProcessingDirection.class}, new Object[]{destID, direction});
       }
    });
  }

  /**
   * This is the only Operation here that overrides getDestinationNotOwnedResult, so statistics for
   * an unowned destination are built locally instead of throwing.
   */
  @AcceptsForwardedCalls
  public DestinationMessageStatistics getDestinationMessageStatisticsForDestination(final int destId) {
    return execute(destId, new Operation<DestinationMessageStatistics>() {
      @Override
      public DestinationMessageStatistics localCall() {
        return _impl.getDestinationMessageStatisticsForDestination(destId);
      }

      @Override
      public DestinationMessageStatistics remoteCall(final String serverId) {
        return (DestinationMessageStatistics) forwardCallToServer(getDestinationOwner(destId), "getDestinationMessageStatisticsForDestination"
                , new Class[]{int.class}, new Object[]{destId});
      }
      
      // Builds statistics from configuration alone: the status is shut down and the destination is
      // suspended in both directions. For example, a config with reply plugin "" or null reports
      // async false, and any non-empty plugin name reports async true.
      @Override
      public DestinationMessageStatistics getDestinationNotOwnedResult(int destId) {
        DestinationConfig destConfig = PLDependencies.getMessagingConfiguration()
            .getDestination(destId);
        // An id unknown to the messaging configuration throws DestinationInvalidException, keeping
        // it distinct from a configured destination that simply has no owner.
        if(destConfig == null) {
          throw new DestinationInvalidException(destId);
        }
        
        DestinationMessageStatistics destStats = new DestinationMessageStatistics();
        destStats.setDestinationId(destConfig.getDestID());
        destStats.setDestinationName(destConfig.getName());
        destStats.setStatus(MessageDestinationStatus.TC_SHUTDOWN.getDescription());
        destStats.setSuspendedStatus(MessageProcessingDirection.both);
        destStats.setAsync(!Strings.isNullOrEmpty(destConfig.getReplyPlugin()));
        
        return destStats;
      }
    });
  }

  /**
   * Notification goes to the owner's _impl; a void result means nothing comes back from the remote
   * branch.
   */
  @AcceptsForwardedCalls
  public void notifyDestination(final int destId) {
    execute(destId, new Operation<Void>() {
      @Override
      public Void localCall() {
        _impl.notifyDestination(destId);
        return null;
      }

      @Override
      public Void remoteCall(final String serverId) {
        forwardCallToServer(getDestinationOwner(destId), "notifyDestination"
                , new Class[]{int.class}, new Object[]{destId});
        return null;
      }
    });
  }

  /**
   * Restarting the QPlexor and all message-level operations below run on the receiving server's
   * _impl without an owner lookup.
   */
  @Override
  public void restartQPlexor() {
    _impl.restartQPlexor();
   }

  @Override
  public String getDestinationName(int destID) {
    return _impl.getDestinationName(destID);
  }

  /**
   * CommitException from the wrapped helper propagates unchanged; reportAck returns optional
   * fields, while reportAcknowledgement returns only a boolean.
   */
  public MessageOptionalFields reportAck(Acknowledgement ackObj) throws CommitException {
    return _impl.reportAck(ackObj);
  }

  public boolean reportAcknowledgement(Acknowledgement ackObj)
          throws CommitException, IllegalArgumentException {
    return _impl.reportAcknowledgement(ackObj);
  }

  public boolean retryMessage(long messageID) {
    return _impl.retryMessage(messageID);
  }

  public boolean skipMessage(long messageID) {
    return _impl.skipMessage(messageID);
  }

  /**
   * Bulk retries take destID but are still delegated directly rather than routed to the
   * destination's owner.
   */
  public boolean retryAllRetryableErrorMessages(int destID, int retryLimit) {
    return _impl.retryAllRetryableErrorMessages(destID, retryLimit);
  }

  public boolean retryAllRetryableErrorMessagesForCategory(int destID, ErrorCategory category) {
    return _impl.retryAllRetryableErrorMessagesForCategory(destID, category);
  }

  @Override
  public Message getMessage(long messageID) {
    return _impl.getMessage(messageID);
  }

  @Override
  public String getMessagePayload(long messageID) {
    return _impl.getMessagePayload(messageID);
  }

  public void removeCompletedMessages(Date endTime) throws TransactionException {
    _impl.removeCompletedMessages(endTime);
  }

  public boolean retryRetryableErrorMessage(int destID, long primaryObjectID) {
    return _impl.retryRetryableErrorMessage(destID, primaryObjectID);
  }

  public boolean retryRetryableMessage(int destID, long primaryObjectID) {
    return _impl.retryRetryableMessage(destID, primaryObjectID);
  }

  public boolean skipBlockingMessage(int destID, long primaryObjectID) {
    return _impl.skipBlockingMessage(destID, primaryObjectID);
  }

  public void resyncPrimaryObject(int destID, long primaryObjectID) {
    _impl.resyncPrimaryObject(destID, primaryObjectID);
  }

  /**
   * The paged query variants take a nullable Integer destID and a pageSize, unlike the
   * array-returning overloads that take a primitive int.
   */
  public IQueryBeanResult<Message> getMessagesCrossSafeOrderedObject(Integer destID, int pageSize) {
    return _impl.getMessagesCrossSafeOrderedObject(destID, pageSize);
  }

  public IQueryBeanResult<Message> getMessagesForSafeOrderedObject(Integer destID, Long sooKeyValue, int pageSize) {
    return _impl.getMessagesForSafeOrderedObject(destID, sooKeyValue, pageSize);
  }

  public EventMessage[] getMessagesCrossSafeOrderedObject() {
    return _impl.getMessagesCrossSafeOrderedObject();
  }

  public EventMessage[] getMessagesCrossSafeOrderedObject(int destID) {
    return _impl.getMessagesCrossSafeOrderedObject(destID);
  }

  public EventMessage[] getMessagesForSafeOrderedObject(long primaryObjectID) {
    return _impl.getMessagesForSafeOrderedObject(primaryObjectID);
  }

  public EventMessage[] getMessagesForSafeOrderedObject(int destID, long primaryObjectID) {
    return _impl.getMessagesForSafeOrderedObject(destID, primaryObjectID);
  }

  public SafeOrderedObjectMessageStatistics[] getMessageStatisticsForDestination(int destID) {
    return _impl.getMessageStatisticsForDestination(destID);
  }

  public String getSafeOrderObjectName( KeyableBean bean )
  {
    return _impl.getSafeOrderObjectName(bean);
  }

  public MessageStatistics getTotalStatistics(int destID) {
    return _impl.getTotalStatistics(destID);
  }

  // ---------------- Forwarding support ----------------
  protected final <R> R execute(int destId, Operation<R> op) {
    // The owner is read once here and decides among three paths: no owner, this server, or another
    // server.
    String owner = getDestinationOwner(destId);

    // The fallback defaults to throwing DestinationStoppedException unless the Operation overrides
    // it, as the statistics call does.
    if(owner == null) {
      // No server owns the destination
      return op.getDestinationNotOwnedResult(destId);
    }

    // equals is called on the non-null owner, so a null local id simply leads to the remote
    // branch. For example, owner "s2" with local id "s1" calls remoteCall("s1").
    String localId = PLDependencies.getEnvironment().getServerId();
    if(owner.equals(localId)) {
      return op.localCall();
    }
    else {
      // Passes the local id, not the owner; each remoteCall looks the owner up again itself.
      return op.remoteCall(localId);
    }
  }

  /**
   * Each routed method supplies an anonymous subclass; localCall and remoteCall must both be
   * implemented, while the no-owner result is optional.
   */
  protected static abstract class Operation<R> {
    public abstract R localCall();
    public abstract R remoteCall(String serverId);
    
    /**
     * The default result for a destination with no owner is an exception, so callers of routed
     * methods must expect DestinationStoppedException unless the method overrides this.
     */
    public R getDestinationNotOwnedResult(int destId) {
      throw new DestinationStoppedException(destId);
    }
  }
}
