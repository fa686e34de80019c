/*
 * Routes MessagingHelper calls either to a local implementation or, for a chosen group of
 * operations, to another cluster node. Destination suspend, resume and status checks, QPlexor
 * restart, destination statistics and notifyDestination all test isBatchServer() first. On a batch
 * server they call _impl directly; otherwise they go through forwardCall with the method name, its
 * parameter types and its arguments as objects. Every other method calls _impl on the current node
 * with no forwarding. The name strings and Class arrays passed to forwardCall must match the
 * MessagingHelper signatures, since getMethodFromName resolves them on that interface.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.util.StaticInt;
import gw.plugin.messaging.CommitException;
import com.elnovio.pl.system.cluster.ForwardingProxyBase;
import com.elnovio.pl.system.exception.NoBatchServerException;
import com.elnovio.pl.system.exception.TimeoutException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.tl.ErrorCategory;

import gw.api.admin.DestinationMessageStatistics;
import gw.api.admin.EventMessage;
import gw.api.admin.SafeOrderedObjectMessageStatistics;
import gw.api.database.IQueryBeanResult;
import gw.api.messaging.MessageProcessingDirection;
import gw.api.webservice.messagingTools.Acknowledgement;
import gw.api.webservice.messagingTools.MessageOptionalFields;

import java.lang.reflect.Method;
import java.util.Date;

public class MessagingHelperProxy extends ForwardingProxyBase implements MessagingHelper {
  /**
   * Local implementation given at construction, used directly on a batch server and for every
   * method that does not forward.
   */
  protected MessagingHelper _impl = null;

  protected MessagingHelperProxy(MessagingHelper impl) {
    _impl = impl;
  }

  @Override
  protected Class getImplementingClass() {
    // Names the MessagingHelper interface, not this proxy class, as the type that forwarded calls
    // target.
    return MessagingHelper.class;
  }

  @Override
  protected Method getMethodFromName(String methodName, Class[] paramTypes) throws NoSuchMethodException {
    // Looks the method up by its public signature on the interface, so a name or parameter list
    // that is not declared there raises NoSuchMethodException.
    return MessagingHelper.class.getMethod(methodName, paramTypes);
  }

  public boolean suspendDestination(int destID, MessageProcessingDirection direction) throws NoBatchServerException, TimeoutException {
    if (isBatchServer()) {
      return _impl.suspendDestination(destID, direction);
    } else {
      // StaticInt.get passes the int id as an object while the Class array keeps int.class, so the
      // lookup finds the method with the primitive parameter. The returned object is cast to
      // Boolean and unboxed.
      return ((Boolean) forwardCall("suspendDestination", new Class[]{int.class,MessageProcessingDirection.class}, new Object[]{StaticInt.get(destID), direction})).booleanValue();
    }
  }

  public boolean resumeDestination(int destID, MessageProcessingDirection direction) throws NoBatchServerException,
                                                                             TimeoutException {
    if (isBatchServer()) {
      return _impl.resumeDestination(destID, direction);
    } else {
      // Same shape as suspendDestination; only the forwarded name differs, and that string must
      // stay in step with the Java method name.
      return ((Boolean) forwardCall("resumeDestination", new Class[]{int.class,MessageProcessingDirection.class}, new Object[]{StaticInt.get(destID), direction})).booleanValue();
    }
  }

  public boolean isSuspended(int destID, MessageProcessingDirection direction) throws NoBatchServerException, TimeoutException {
    if (isBatchServer()) {
      return _impl.isSuspended(destID, direction);
    } else {
      return ((Boolean) forwardCall("isSuspended", new Class[]{int.class,MessageProcessingDirection.class}, new Object[]{StaticInt.get(destID), direction})).booleanValue();
    }
  }

  public boolean isResumed(int destID, MessageProcessingDirection direction) throws NoBatchServerException, TimeoutException {
    if (isBatchServer()) {
      return _impl.isResumed(destID, direction);
    } else {
      return ((Boolean) forwardCall("isResumed", new Class[]{int.class,MessageProcessingDirection.class}, new Object[]{StaticInt.get(destID), direction})).booleanValue();
    }
  }

  public void restartQPlexor() throws Exception {
    if (isBatchServer()) {
      _impl.restartQPlexor();
    } else {
      // null is passed for both the parameter types and the arguments, the same form used below
      // for getDestinationMessageStatistics, which also takes no arguments.
      forwardCall("restartQPlexor", null, null);
    }
  }

  public DestinationMessageStatistics[] getDestinationMessageStatistics()
      throws NoBatchServerException, TimeoutException {
    if (isBatchServer()) {
      return _impl.getDestinationMessageStatistics();
    } else {
      // The forwarded result comes back as Object and is cast to the array type.
      return (DestinationMessageStatistics[]) forwardCall("getDestinationMessageStatistics", null, null);
    }
  }

  /**
   * From here until notifyDestination, each method calls _impl on whichever node it runs on, so
   * results come from the local implementation even when this node is not a batch server.
   */
  public String getDestinationName(int destID) {
    return _impl.getDestinationName(destID);
  }

  public MessageOptionalFields reportAck(Acknowledgement ack) throws CommitException {
    return _impl.reportAck(ack);
  }

  public boolean reportAcknowledgement(Acknowledgement ack) throws CommitException, IllegalArgumentException {
    return _impl.reportAcknowledgement(ack);
  }

  public boolean retryMessage(int messageID) {
    return _impl.retryMessage(messageID);
  }

  public boolean skipMessage(int messageID) {
    return _impl.skipMessage(messageID);
  }

  public boolean retryAllRetryableErrorMessages(int destID, int retryLimit) {
    return _impl.retryAllRetryableErrorMessages(destID, retryLimit);
  }

  public boolean retryAllRetryableErrorMessagesForCategory(int destID, ErrorCategory errorCategory) {
    return _impl.retryAllRetryableErrorMessagesForCategory(destID, errorCategory);
  }

  public MessageBase getMessage(int messageID) {
    return _impl.getMessage(messageID);
  }

  public String getMessagePayload(int messageID) {
    return _impl.getMessagePayload(messageID);
  }

  public void removeCompletedMessages(Date olderThan)
      throws TransactionException {
    _impl.removeCompletedMessages(olderThan);
  }

  public boolean retryRetryableErrorMessage(int desID, int primaryObjectID) {
    return _impl.retryRetryableErrorMessage(desID, primaryObjectID);
  }

  public boolean retryRetryableMessage(int desID, int primaryObjectID) {
    return _impl.retryRetryableMessage(desID, primaryObjectID);
  }

  public boolean skipBlockingMessage(int desID, int primaryObjectID) {
    return _impl.skipBlockingMessage(desID, primaryObjectID);
  }

  public void resyncPrimaryObject(int desID, int primaryObjectID) {
    _impl.resyncPrimaryObject(desID, primaryObjectID);
  }

  /**
   * There are two overloads of getMessagesCrossSafeOrderedObject: this one is paged and returns a
   * query result, while the ones below return arrays. All of them delegate unchanged.
   */
  public IQueryBeanResult<MessageBase> getMessagesCrossSafeOrderedObject(Integer desID, int pageSize) {
    return _impl.getMessagesCrossSafeOrderedObject(desID, pageSize);
  }

  public IQueryBeanResult<MessageBase> getMessagesForSafeOrderedObject(Integer desID, Integer sooKeyValue, int pageSize) {
    return _impl.getMessagesForSafeOrderedObject(desID, sooKeyValue, pageSize);
  }

  public EventMessage[] getMessagesCrossSafeOrderedObject() {
    return _impl.getMessagesCrossSafeOrderedObject();
  }

  public EventMessage[] getMessagesCrossSafeOrderedObject(int destID) {
    return _impl.getMessagesCrossSafeOrderedObject(destID);
  }

  public EventMessage[] getMessagesForSafeOrderedObject(int primaryObjectID) {
    return _impl.getMessagesForSafeOrderedObject(primaryObjectID);
  }

  public EventMessage[] getMessagesForSafeOrderedObject(int desID, int primaryObjectID) {
    return _impl.getMessagesForSafeOrderedObject(desID, primaryObjectID);
  }

  public SafeOrderedObjectMessageStatistics[] getMessageStatisticsForDestination(int destID) {
    return _impl.getMessageStatisticsForDestination(destID);
  }

  public KeyableBean findSOOByName(String keyableBeanName) {
    return _impl.findSOOByName(keyableBeanName);
  }

  public boolean canFindSOOByName() {
    return _impl.canFindSOOByName();
  }

  public String getSafeOrderObjectName(KeyableBean bean) {
    return _impl.getSafeOrderObjectName(bean);
  }

  public MessageStatistics getTotalStatistics(int destinationID) {
    return _impl.getTotalStatistics(destinationID);
  }

  public void notifyDestination(int destID)
      throws NoBatchServerException, TimeoutException {
    if (isBatchServer()) {
      _impl.notifyDestination(destID);
    } else {
      // Follows the same forwarding pattern as suspend and resume, with one int parameter and no
      // result to unpack.
      forwardCall("notifyDestination",new Class[]{int.class},new Object[]{StaticInt.get(destID)});
    }
  }
}
