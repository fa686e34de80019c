/*
 * Exposes administrative operations on messaging destinations and messages as a SOAP-facing
 * service. Most public methods first call assertPermission for the integration-admin permission,
 * then assertDestination to reject unknown destination IDs, and then delegate to the
 * MessagingHelper returned by getMessagingHelper. Helper failures are translated into service
 * exceptions: NoBatchServerException and TimeoutException become BatchProcessException, and
 * IllegalArgumentException usually becomes SOAPSenderException, keeping only the message text. The
 * class holds no fields, so no state is shared between calls beyond what the helper and the
 * dependency lookups keep.
 */
package gw.api.webservice.messagingTools;

import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.pl.domain.community.UserBasePermissionKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.exception.NoBatchServerException;
import com.elnovio.pl.system.exception.TimeoutException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.messaging.dispatch.MessageDestination;
import com.elnovio.pl.system.integration.messaging.dispatch.MessageStatistics;
import com.elnovio.pl.system.integration.messaging.dispatch.MessagingHelper;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.system.webservices.SOAPServiceUtil;

import gw.api.admin.SafeOrderedObjectMessageStatistics;
import gw.api.messaging.ExternalDestinationConfig;
import gw.api.messaging.MessageProcessingDirection;
import gw.api.webservice.exception.BatchProcessException;
import gw.api.webservice.exception.DataConversionException;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPSenderException;
import gw.entity.IEntityType;
import entity.User;
import entity.Message;
import typekey.ErrorCategory;
import gw.pl.persistence.core.Key;
import entity.KeyableBean;
import gw.plugin.messaging.CommitException;

import java.util.Calendar;
import java.util.Date;

public abstract class MessagingToolsImpl implements MessagingToolsBase {
  /**
   * Resolved through PLDependencies on every call rather than cached. Nearly every method reaches
   * the helper through this accessor, so overriding it redirects those calls;
   * getMessageStatisticsForSafeOrderedObject also reads PLDependencies directly for the primary
   * object type.
   */
  public MessagingHelper getMessagingHelper() {
    return PLDependencies.getMessagingHelper();
  }

  public void restartMessagingEngine() throws SOAPException {
    // The permission check sits outside the try, so a permission failure still reaches the caller.
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);

    try {
      // Any exception from the restart is only logged as a warning, so the caller gets a normal
      // return even when the restart failed.
      getMessagingHelper().restartQPlexor();
    } catch (Exception e) {
      SOAPServiceUtil.getLogger().warn("Exception in restartMessagingEngine", e );
    }
  }

  public void purgeCompletedMessages(Calendar cutoff) throws SOAPException {
    // Checked here because cutoff.getTime() would otherwise throw a NullPointerException before
    // the Date overload could report the problem.
    if (cutoff == null) {
      throw new SOAPException("purgeCompletedMessages(): Invalid parameter, cutoff passed in is null.");
    }
    purgeCompletedMessages(cutoff.getTime());
  }

  public void purgeCompletedMessages(Date cutoff) throws SOAPException {
    // The null check runs before the permission check, so a null cutoff is reported as a
    // SOAPException even to a caller without permission.
    if (cutoff == null) {
      throw new SOAPException("purgeCompletedMessages(): Invalid parameter, cutoff passed in is null.");
    }

    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);

    try {
      getMessagingHelper().removeCompletedMessages(cutoff);
    } catch (TransactionException te) {
      // A TransactionException is logged and swallowed, so the purge can fail without the caller
      // seeing an error.
      SOAPServiceUtil.getLogger().warn("Exception in purgeCompletedMessages", te);
    }
  }

  public void validateDestination(int destID) {
    // There is no permission check here; an unknown ID surfaces as an unchecked
    // IllegalArgumentException from assertDestination.
    assertDestination(destID);
  }

  public void configureDestination(int destID,  int timeToWaitInSec,
                                   Integer maxretries, Long initialretryinterval, Integer retrybackoffmultiplier, Integer pollinterval, Integer numsenderthreads, Integer chunksize)
      throws SOAPException 
  {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    assertDestination(destID);

    // Collects every out-of-range value before failing, one line per problem, so the caller sees
    // all errors at once. For example, maxretries -1 with chunksize 0 yields "maxretries <
    // 0\nchunksize < 1\n". Null values are skipped and passed through to the helper unchanged, and
    // timeToWaitInSec is not checked.
    StringBuilder sb = new StringBuilder();
    if (maxretries!=null && maxretries < 0) { sb.append("maxretries < 0\n"); }
    if (initialretryinterval!=null && initialretryinterval < 0) { sb.append("initialretryinterval < 0\n"); }
    // Only zero is rejected for the multiplier; other values, including negative ones, pass this
    // check.
    if (retrybackoffmultiplier!=null && retrybackoffmultiplier == 0) { sb.append("retrybackoffmultiplier == 0\n"); }
    if (pollinterval!=null && pollinterval < 1) { sb.append("pollinterval < 1\n"); }
    if (numsenderthreads!=null && numsenderthreads < 1) { sb.append("numsenderthreads < 1\n"); }
    if (chunksize!=null && chunksize < 1) { sb.append("chunksize < 1\n"); }

    if (sb.length() > 0) {
      // Thrown outside the try below, so it reaches the caller as an IllegalArgumentException
      // rather than a SOAPSenderException.
      throw new IllegalArgumentException(sb.toString());
    }


    try {
      getMessagingHelper().configureDestination(destID,
          timeToWaitInSec, maxretries, initialretryinterval, retrybackoffmultiplier,
          pollinterval, numsenderthreads, chunksize);
    } catch (NoBatchServerException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (TimeoutException e) {
      throw new BatchProcessException(e.getMessage());
    }
  }

  public ExternalDestinationConfig getConfiguration(int destID) throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    assertDestination(destID);

    try {
      // An IllegalArgumentException from the helper is treated as a sender fault, unlike the
      // validation failure in configureDestination.
      return getMessagingHelper().getExternalConfiguration(destID);
    } catch (NoBatchServerException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (TimeoutException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }
  }

  public void suspendDestination(int destID) throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    assertDestination(destID);
    try {
      // Suspends both directions and discards the helper's boolean result; the overload taking a
      // direction returns it.
      getMessagingHelper().suspendDestination(destID, MessageProcessingDirection.both);
    } catch (NoBatchServerException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (TimeoutException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }
  }

  public void resumeDestination(int destID) throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    assertDestination(destID);
    try {
      getMessagingHelper().resumeDestination(destID, MessageProcessingDirection.both);
    } catch (NoBatchServerException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (TimeoutException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }
  }

  public long getMessageId(String senderRefID, int destinationID)
      throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    // Unlike getMessageIdBySenderRefId, the destination is not validated and the third argument is
    // false. A missing message yields -1 rather than null.
    Key id = PLDependencies.getMessageFinder().findMessageIDBySenderRefID(senderRefID, destinationID, false);
    return id == null? -1 : id.getValue();
  }

  public Long getMessageIdBySenderRefId(String senderRefID, int destID) throws SOAPException {
    // No permission check runs here, only the destination check.
    assertDestination(destID);
    Key id;
    try {
      // With true as the third argument the finder may report several matches, which is turned
      // into a sender fault naming the reference and destination.
      id = PLDependencies.getMessageFinder().findMessageIDBySenderRefID(senderRefID, destID, true);
    }
    catch (MultipleMatchesException mme) {
      throw new SOAPSenderException("There are multiple rows found for the combination senderRefId,destID) ("+senderRefID+","+destID);
    }
    // Returns null when nothing matches, where getMessageId returns -1.
    return id == null? null : id.getValue();
  }

  public MessageOptionalFields acknowledgeMessage(gw.api.webservice.messagingTools.Acknowledgement ack) throws SOAPException {
    if (ack == null) {
      throw new SOAPSenderException("acknowledgeMessage(): Invalid parameter, acknowledgement passed in is null.");
    }

    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    // The catch order matters: IllegalArgumentException must precede the general Exception clause,
    // or Java rejects it as unreachable. Commit failures and any other exception are wrapped whole
    // as SOAPException, while argument errors keep only their message.
    try {
      return getMessagingHelper().reportAck(ack);
    } catch (CommitException e) {
      throw new SOAPException(e);
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    } catch (Exception e) {
      throw new SOAPException(e);
    }
  }

  public boolean ackMessage(Acknowledgement ack) throws SOAPException {
    if (ack == null) {
      throw new SOAPSenderException("acknowledgeMessage(): Invalid parameter, acknowledgement passed in is null.");
    }
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    try {
      // Shares the null, permission and exception handling of acknowledgeMessage but returns the
      // helper's boolean instead of optional message fields.
      return getMessagingHelper().reportAcknowledgement(ack);
    } catch (CommitException e) {
      throw new SOAPException(e);
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    } catch (Exception e) {
      throw new SOAPException(e);
    }
  }

  public boolean retryMessage(long messageId)
      throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    // No destination check and no exception translation; any helper exception propagates as
    // thrown.
    return getMessagingHelper().retryMessage(messageId);
  }

  public boolean skipMessage(long messageId)
      throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    try {
      // The message is loaded first so its destination ID is known for the notification after a
      // successful skip. A missing message returns false without attempting the skip.
      Message msg = getMessagingHelper().getMessage(messageId);
      if(msg == null) {
        return false;
      }
      Integer destId = msg.getDestinationID();
      // When the skip reports failure, the destination is not notified.
      if (getMessagingHelper().skipMessage(messageId) == false) {
        return false;
      }
      getMessagingHelper().notifyDestination(destId);
      return true;
    } catch (NoBatchServerException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (TimeoutException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }
  }

  public boolean retryRetryableErrorMessages(int destID) throws SOAPException {
    // Validated here before the permission check, so an unknown destination fails with
    // IllegalArgumentException even for a caller without permission; the overload then checks it
    // again.
    assertDestination(destID);
    // Delegates with a retry limit of 0.
    return retryRetryableErrorMessages(destID, 0);
  }

  public boolean retryRetryableErrorMessages(int destID, int retryLimit)
      throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    assertDestination(destID);
    try {
      return getMessagingHelper().retryAllRetryableErrorMessages(destID, retryLimit);
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }

  }

  public boolean retryRetryableErrorMessagesForCategory(int destID, ErrorCategory category) throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    assertDestination(destID);
    try {
      return getMessagingHelper().retryAllRetryableErrorMessagesForCategory(destID, category);
    } catch (IllegalArgumentException e) {
        throw new SOAPSenderException(e.getMessage());
    }
  }

  public MessageStatisticsData getMessageStatisticsForSafeOrderedObject(int destID, String sooPublicId) throws DataConversionException, SOAPException, PermissionException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    assertDestination(destID);
    // A destination without a primary object type skips the lookup and returns empty statistics.
    final IEntityType classBean = PLDependencies.getMessagingHelper().getPrimaryObjectType(destID);

    if(classBean != null) {
      // Resolves the public ID to an entity so its numeric key can be compared with the keys in
      // the per-object statistics.
      KeyableBean soo = SOAPServiceUtil.loadByPublicIdOrThrow(classBean, sooPublicId);
      SafeOrderedObjectMessageStatistics[] stats = getMessagingHelper().getMessageStatisticsForDestination(destID);
      // Linear scan; the first entry whose key matches is copied, mapping error to failed,
      // retryable error to retry, and inflight and unsent one to one. If nothing matches, an empty
      // MessageStatisticsData is returned.
      for (SafeOrderedObjectMessageStatistics stat : stats) {
        if(stat.getSafeOrderedObjectKeyValue() == soo.getID().getValue()){
          MessageStatisticsData data = new MessageStatisticsData();
          data.setFailed(stat.getError());
          data.setInflight(stat.getInflight());
          data.setRetry(stat.getRetryableError());
          data.setUnsent(stat.getUnsent());
          return data;
        }
      }
    }
    return new MessageStatisticsData();
  }



  public MessageStatisticsData getTotalStatistics(int destID)
      throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    assertDestination(destID);
    MessageStatistics stats;
    try {
      stats = getMessagingHelper().getTotalStatistics(destID);
    } catch (IllegalArgumentException e) {
      // Here an IllegalArgumentException is wrapped whole as a plain SOAPException, not mapped to
      // a sender fault as in the neighbouring methods.
      throw new SOAPException(e);
    }
    // Maps helper counts to service fields: errors to failed, pending acknowledgements to
    // inflight, pending sends to unsent, and retryable errors to retry.
    MessageStatisticsData data = new MessageStatisticsData();
    data.setFailed(stats.getNumError());
    data.setInflight(stats.getNumPendingAck());
    data.setUnsent(stats.getNumPendingSend());
    data.setRetry(stats.getNumRetryableError());
    return data;
  }

  public boolean suspendDestination(int destID, MessageProcessingDirection direction) throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    assertDestination(destID);

    try {
      // Unlike the single-argument form, the caller chooses the direction and receives the
      // helper's result.
      return getMessagingHelper().suspendDestination(destID, direction);
    } catch (NoBatchServerException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (TimeoutException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }
  }

  public boolean resumeDestination(int destID, MessageProcessingDirection direction) throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    assertDestination(destID);

    try {
      return getMessagingHelper().resumeDestination(destID, direction);
    } catch (NoBatchServerException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (TimeoutException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }
  }

  public void restartDestination(int destID, int timeToWaitInSecs) throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    assertDestination(destID);

    try {
      // The wait time is passed to the helper without range checking.
      getMessagingHelper().restartDestination(destID, timeToWaitInSecs);
    } catch (NoBatchServerException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (TimeoutException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }
  }


  public boolean isSuspended (int destID, MessageProcessingDirection direction) throws SOAPException{
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    assertDestination(destID);
    try {
      // Reports the helper's view for the given direction; isResumed is queried separately, so the
      // two need not be complementary.
      return getMessagingHelper().isSuspended(destID, direction);
    } catch (NoBatchServerException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (TimeoutException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }

  }

  public boolean isResumed (int destID, MessageProcessingDirection direction) throws SOAPException{
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    assertDestination(destID);
    try {
      return getMessagingHelper().isResumed(destID, direction);
    } catch (NoBatchServerException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (TimeoutException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }
  }

  protected static void assertPermission(PermissionKeys.StaticPermissionKey permission) throws InsufficientPermissionException {
    // A missing current user is rejected before any permission lookup, with the required
    // permission attached to the exception.
    User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    if (currentUser == null) {
      throw new InsufficientPermissionException("You must be logged in with sufficient permissions to do this!", permission);
    }
    // Delegates the actual check to the user, which is expected to throw when the permission is
    // absent.
    InternalMethods.asUserInternal(currentUser).assertPermission(permission);
  }

  protected static void assertDestination(int destId) throws IllegalArgumentException {
    MessageDestination dest =
        PLDependencies.getQPlexor().getDestination(destId);
    if (dest == null) {
      // The exception is unchecked, so callers declaring only SOAPException still let it propagate
      // unless they catch it.
      throw new IllegalArgumentException("Could not find destination with id " + destId);
    }
  }


}
