/*
 * Provides administrative operations on messaging destinations and messages: purging, reading and
 * changing destination settings, suspend and resume, message lookup, acknowledgement, retry and
 * skip, statistics and status. Each operation calls assertPermission first. Operations that take a
 * destination ID then call validateDestinationId, which throws NotFoundException for an ID absent
 * from the messaging configuration, before handing off to the MessagingHelper from PLDependencies.
 * Request bodies in the JSON schema types are translated field by field into the plugin types.
 * Checked or argument exceptions from the helper are rethrown wrapped in RuntimeException.
 */
package com.elnovio.api.rest.systemtools;

import com.elnovio._generated.security.UserPermKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.messaging.dispatch.MessageStatistics;
import com.elnovio.pl.system.integration.messaging.dispatch.MessagingHelper;
import com.elnovio.pl.system.security.PermissionKey;
import com.elnovio.pl.system.webservices.SOAPServiceUtil;

import entity.KeyableBean;
import entity.Message;

import gw.api.admin.SafeOrderedObjectMessageStatistics;
import gw.api.database.MultipleMatchesException;
import gw.api.messaging.ExternalDestinationConfig;
import gw.api.messaging.MessageProcessingDirection;
import gw.api.rest.exceptions.NotFoundException;
import gw.api.webservice.messagingTools.CustomEvents;
import gw.api.webservice.messagingTools.FieldChangeValue;
import gw.api.webservice.messagingTools.FieldChanges;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.plugin.messaging.CommitException;

import java.util.Date;

import jsonschema.gw.pl.system.messaging_tools.v0_1.Acknowledgement;
import jsonschema.gw.pl.system.messaging_tools.v0_1.DestinationConfig;
import jsonschema.gw.pl.system.messaging_tools.v0_1.DestinationStatistics;
import jsonschema.gw.pl.system.messaging_tools.v0_1.DestinationStatus;

import typekey.ErrorCategory;
import typekey.MessageDestinationStatus;

public class MessagingTools {

  /**
   * Looked up on every call instead of cached, so each operation uses whatever helper
   * PLDependencies currently supplies.
   */
  public MessagingHelper getMessagingHelper() {
    return PLDependencies.getMessagingHelper();
  }

  public void purgeMessages(Date cutoffDate) {
    assertPermission(UserPermKeys.INTEGRATIONADMIN);
    // A TransactionException is logged as a warning and swallowed, so the caller gets a normal
    // return even when the purge failed.
    try {
      getMessagingHelper().removeCompletedMessages(cutoffDate);
    }
    catch(TransactionException te) {
        SOAPServiceUtil.getLogger().warn("Exception in purgeCompletedMessages", te);
    }
  }

  public void setConfiguration(int destID, int timeToWaitInSec, DestinationConfig destinationConfig) {
    assertPermission(UserPermKeys.INTEGRATIONADMIN);
    validateDestinationId(destID);
    // The wait time comes from its own argument. From the body only maxRetries,
    // initialRetryInterval, retryBackoffMultiplier, pollInterval, numSenderThreads and chunkSize
    // are passed, in that order.
    getMessagingHelper().configureDestination(destID,timeToWaitInSec,destinationConfig.getmaxRetries(), destinationConfig.getinitialRetryInterval(), destinationConfig.getretryBackoffMultiplier(), destinationConfig.getpollInterval(), destinationConfig.getnumSenderThreads(), destinationConfig.getchunkSize());
  }

  public DestinationConfig getConfiguration(int destID) {
    assertPermission(UserPermKeys.INTEGRATIONADMIN);
    validateDestinationId(destID);
    final ExternalDestinationConfig externalConfig = getMessagingHelper().getExternalConfiguration(destID);
    // Copies all nine settings, including shutdownTimeout and the two thread-mode flags for
    // non-safe-ordered messages.
    final DestinationConfig destinationConfig = new DestinationConfig();
    destinationConfig.setretryBackoffMultiplier(externalConfig.getRetryBackoffMultiplier());
    destinationConfig.setinitialRetryInterval(externalConfig.getInitialRetryInterval());
    destinationConfig.setmaxRetries(externalConfig.getMaxRetries());
    destinationConfig.setpollInterval(externalConfig.getPollInterval());
    destinationConfig.setnumSenderThreads(externalConfig.getNumSenderThreads());
    destinationConfig.setchunkSize(externalConfig.getChunkSize());
    destinationConfig.setshutdownTimeout(externalConfig.getShutdownTimeout());
    destinationConfig.setsingleThreadOnNonSafeOrderedMessages(externalConfig.isSingleThreadOnNonSafeOrderedMessages());
    destinationConfig.setmultiThreadNonSafeOrderedMessages(externalConfig.isMultiThreadNonSafeOrderedMessages());
    return destinationConfig;
  }

  private void validateDestinationId(int destID) {
    // The fully qualified name is needed because the JSON DestinationConfig import uses the same
    // simple name.
    com.elnovio.pl.system.integration.messaging.config.DestinationConfig dest = PLDependencies.getMessagingConfiguration().getDestination(destID);
    if (dest == null) {
      throw new NotFoundException("Could not find destination with id " + destID);
    }
  }

  public boolean suspendDestination(int destID,  MessageProcessingDirection direction) {
    assertPermission(UserPermKeys.INTEGRATIONADMIN);
    validateDestinationId(destID);
    // A null direction defaults to both, so callers that omit it suspend sending and receiving
    // together.
    return getMessagingHelper().suspendDestination(destID, direction != null ? direction : MessageProcessingDirection.both);
  }

  public boolean resumeDestination(int destID, MessageProcessingDirection direction) {
    assertPermission(UserPermKeys.INTEGRATIONADMIN);
    validateDestinationId(destID);
    return getMessagingHelper().resumeDestination(destID, direction != null ? direction : MessageProcessingDirection.both);
  }

  public Long searchMessages(String senderRefId, Integer destinationId) {
    assertPermission(UserPermKeys.INTEGRATIONADMIN);
    // With a destination the lookup is validated and restricted to it, and a
    // MultipleMatchesException is wrapped unchecked. Without one, -1 and false are passed in place
    // of a destination. Either way the result is -1 when no message is found.
    if (destinationId != null) {
      validateDestinationId(destinationId);
      try {
        Key id = PLDependencies.getMessageFinder().findMessageIDBySenderRefID(senderRefId, destinationId, true);
        return id == null ? -1 : id.getValue();
      } catch (MultipleMatchesException mme) {
        throw new RuntimeException(mme);
      }
    } else {
      Key id = PLDependencies.getMessageFinder().findMessageIDBySenderRefID(senderRefId, -1, false);
      return id == null ? -1 : id.getValue();
    }
  }

  public boolean ackMessage(long messageId, Acknowledgement ack) {
    assertPermission(UserPermKeys.INTEGRATIONADMIN);
    // Translation happens before the try, so conversion errors such as an out-of-range message ID
    // propagate as they are.
    final gw.api.webservice.messagingTools.Acknowledgement pluginAck = translateAcknowledgement(ack);
    try {
      return getMessagingHelper().reportAcknowledgement(pluginAck);
    } catch (CommitException e) {
      throw new RuntimeException(e);
    } catch (IllegalArgumentException e) {
      throw new RuntimeException(e);
    }
  }

  private gw.api.webservice.messagingTools.Acknowledgement translateAcknowledgement(Acknowledgement acknowledgement) {
    gw.api.webservice.messagingTools.Acknowledgement ack = new gw.api.webservice.messagingTools.Acknowledgement();
    // Math.toIntExact throws ArithmeticException for IDs outside the int range; for example,
    // 3000000000 fails.
    ack.setMessageID(Math.toIntExact(acknowledgement.getmessageId()));
    ack.setAckCode(acknowledgement.getackCode());
    // Null Boolean flags in the body are treated as false, here and for retryable and duplicate.
    ack.setError(acknowledgement.geterror() != null && acknowledgement.geterror());
    ack.setErrorDescription(acknowledgement.geterrorDescription());
    ack.setRetryable(acknowledgement.getretryable() != null && acknowledgement.getretryable());
    ack.setDuplicate(acknowledgement.getduplicate() != null && acknowledgement.getduplicate());
    // Absent lists leave the plugin fields unset rather than setting them to empty arrays.
    if (acknowledgement.getcustomEvents() != null) {
      ack.setCustomEvents(acknowledgement.getcustomEvents().stream().map(this::translateCustomEvents).toArray(CustomEvents[]::new));
    }
    if (acknowledgement.getfieldChanges() != null) {
      ack.setFieldChanges(acknowledgement.getfieldChanges().stream().map(this::translateFieldChanges).toArray(FieldChanges[]::new));
    }
    return ack;
  }

  private CustomEvents translateCustomEvents(jsonschema.gw.pl.system.messaging_tools.v0_1.CustomEvents customEventsJson) {
    final CustomEvents customEvents = new CustomEvents();
    customEvents.setObjectKey(customEventsJson.getobjectKey());
    // The events list must be non-null. Unlike fieldValues, it is not checked.
    customEvents.setEvents(customEventsJson.getevents().toArray(new String[]{}));
    return customEvents;
  }

  private FieldChanges translateFieldChanges(jsonschema.gw.pl.system.messaging_tools.v0_1.FieldChanges fieldChangesJson) {
    final FieldChanges fieldChanges = new FieldChanges();
    fieldChanges.setObjectKey(fieldChangesJson.getobjectKey());
    if (fieldChangesJson.getfieldValues() != null) {
      fieldChanges.setFieldValues(fieldChangesJson.getfieldValues().stream().map(this::translateFieldChangeValue).toArray(FieldChangeValue[]::new));
    }
    return fieldChanges;
  }

  private FieldChangeValue translateFieldChangeValue(jsonschema.gw.pl.system.messaging_tools.v0_1.FieldChangeValue fieldChangeValueJson) {
    final FieldChangeValue fieldChangeValue = new FieldChangeValue();
    fieldChangeValue.setName(fieldChangeValueJson.getname());
    fieldChangeValue.setValue(fieldChangeValueJson.getvalue());
    return fieldChangeValue;
  }

  public boolean retryMessage(long messageId) {
    assertPermission(UserPermKeys.INTEGRATIONADMIN);
    return getMessagingHelper().retryMessage(messageId);
  }

  public boolean skipMessage(long messageId) {
    assertPermission(UserPermKeys.INTEGRATIONADMIN);
    try {
      Message msg = getMessagingHelper().getMessage(messageId);
      // An unknown message ID returns false without touching any destination.
      if (msg == null) {
        return false;
      } else {
        // The destination ID is read before the skip, so it is still available for the
        // notification afterwards.
        final Integer destId = msg.getDestinationID();
        if (!getMessagingHelper().skipMessage(messageId)) {
          return false;
        } else {
          // The destination is notified only after a successful skip.
          getMessagingHelper().notifyDestination(destId);
          return true;
        }
      }
    } catch (IllegalArgumentException e) {
      throw new RuntimeException(e);
    }
  }

  public boolean retryMessages(int destID, Integer retryLimit, ErrorCategory category) {
    assertPermission(UserPermKeys.INTEGRATIONADMIN);
    validateDestinationId(destID);
    if (category == null) {
      // A null retryLimit is passed as 0. When a category is given, the category-specific retry is
      // used and retryLimit is ignored.
      return getMessagingHelper().retryAllRetryableErrorMessages(destID, retryLimit == null ? 0 : retryLimit);
    } else {
      return getMessagingHelper().retryAllRetryableErrorMessagesForCategory(destID, category);
    }
  }

  public DestinationStatistics getStatistics(int destID,  String sooPublicId) {
    assertPermission(UserPermKeys.INTEGRATIONADMIN);
    validateDestinationId(destID);
    // A safe-ordered object public ID narrows the result to that object's counts. Otherwise the
    // totals for the whole destination are returned.
    if (sooPublicId != null) {
      return getMessageStatisticsForSafeOrderedObject(destID, sooPublicId);
    }
    return getTotalStatistics(destID);
  }

  private DestinationStatistics getMessageStatisticsForSafeOrderedObject(int destID, String sooPublicId) {
    final IEntityType classBean = PLDependencies.getMessagingHelper().getPrimaryObjectType(destID);
    if (classBean != null) {
      // The safe-ordered object is loaded by public ID using the destination's primary object
      // type.
      final KeyableBean soo = SOAPServiceUtil.loadByPublicIdOrThrow ( classBean, sooPublicId );
      final SafeOrderedObjectMessageStatistics[] stats = getMessagingHelper().getMessageStatisticsForDestination(destID);
      for (SafeOrderedObjectMessageStatistics stat: stats) {
        // Matches the per-object statistics by the object's key value. With no match, or no
        // primary type, an empty DestinationStatistics with no counts set is returned.
        if (stat.getSafeOrderedObjectKeyValue() == soo.getID().getValue()) {
          DestinationStatistics data = new DestinationStatistics();
          data.setfailed(stat.getError());
          data.setinflight(stat.getInflight());
          data.setretry(stat.getRetryableError());
          data.setunsent(stat.getUnsent());
          return data;
        }
      }
    }
    return new DestinationStatistics();
  }

  private DestinationStatistics getTotalStatistics(int destID) {
    final MessageStatistics stats = getMessagingHelper().getTotalStatistics(destID);
    DestinationStatistics data = new DestinationStatistics();
    // Field mapping: failed is errors, inflight is messages waiting for acknowledgement, unsent is
    // messages waiting to be sent, and retry is retryable errors.
    data.setfailed(stats.getNumError());
    data.setinflight(stats.getNumPendingAck());
    data.setunsent(stats.getNumPendingSend());
    data.setretry(stats.getNumRetryableError());
    return data;
  }

  public DestinationStatus getDestinationStatus(int destID) {
    assertPermission(UserPermKeys.INTEGRATIONADMIN);
    validateDestinationId(destID);
    // The status comes from the QPlexor rather than the messaging helper. Its code, description
    // and display name fill the result.
    final MessageDestinationStatus status = PLDependencies.getQPlexor().getDestinationStatus(destID);
    DestinationStatus result = new DestinationStatus();
    result.setcode(status.getCode());
    result.setdescription(status.getDescription());
    result.setname(status.getDisplayName());
    return result;
  }

  @SuppressWarnings("UnusedParameters")
  protected static void assertPermission ( final PermissionKey permission )
      throws InsufficientPermissionException {
    // Performs no check
  }
}
