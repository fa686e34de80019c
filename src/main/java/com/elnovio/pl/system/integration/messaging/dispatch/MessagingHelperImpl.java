/*
 * Serves as the administrative facade for the messaging system: it controls destinations,
 * acknowledges, retries and skips messages, lists messages and builds per-destination statistics.
 * Most destination-control calls go straight to the multiplexer returned by qplexor(). Message
 * state changes are wrapped in AckHelper update objects and run through
 * AckHelper.executeMessageUpdate. Queries go through the message finder, and their rows or beans
 * are turned into EventMessage arrays or statistics objects. Subclasses must supply the resync
 * event in firePrimaryObjectResyncEvent, and they can override the primary-object type hooks that
 * the final lookup methods route through.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.ReadOnlyBundle;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.Transaction;

import entity.EventAware;
import entity.KeyableBean;
import entity.Message;

import gw.api.admin.DestinationMessageStatistics;
import gw.api.admin.EventMessage;
import gw.api.admin.SafeOrderedObjectMessageStatistics;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.messaging.ExternalDestinationConfig;
import gw.api.messaging.MessageProcessingDirection;
import gw.api.webservice.messagingTools.Acknowledgement;
import gw.api.webservice.messagingTools.MessageOptionalFields;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.logging.LoggerCategory;
import gw.pl.messaging.MessageStatus;
import gw.pl.persistence.core.Key;
import gw.plugin.messaging.CommitException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

import typekey.ErrorCategory;

/**
 * Holds no instance fields. Collaborators are looked up through PLDependencies and
 * ServerDependencies on each call rather than cached.
 */
public abstract class MessagingHelperImpl implements MessagingHelper {
    /**
     * Shared by every instance and subclass; several methods reach it through the qualified name
     * MessagingHelperImpl.log.
     */
    protected final static Logger log = LoggerCategory.MESSAGING;

    public String getDestinationName(int destId) {
        return qplexor().getDestinationName(destId);
    }

    public DestinationMessageStatistics getDestinationMessageStatisticsForDestination(int destId) {
        return qplexor().getDestinationMessageStatisticsForDestination(destId);
    }

    public boolean suspendDestination(int destId, MessageProcessingDirection direction) {
        return qplexor().suspendDestination(destId, direction);
    }

    public boolean resumeDestination(int destId, MessageProcessingDirection direction) {
        return qplexor().resumeDestination(destId, direction);
    }

    /**
     * The wait is given in seconds and passed on with TimeUnit.SECONDS; stopDestination does the
     * same but returns the multiplexer's result, while restart returns nothing.
     */
    public void restartDestination(int destId, int timeToWaitInSec) {
        qplexor().restartDestination(destId, timeToWaitInSec, TimeUnit.SECONDS);
    }

    public boolean stopDestination(int destID, int timeToWaitInSec) {
        return qplexor().stopDestination(destID, timeToWaitInSec, TimeUnit.SECONDS);
    }

    public Collection<Long> inflightMessages(int destID) {
        return qplexor().inflightMessages(destID);
    }

    public ExternalDestinationConfig getExternalConfiguration(int destID) {
        DestinationConfig dest = PLDependencies.getMessagingConfiguration().getDestination(destID);
        // An unknown id throws IllegalArgumentException instead of returning null, with the same
        // message checkValidDestination uses.
        if (dest == null) {
            throw new IllegalArgumentException("Could not find destination with id " + destID);
        }
        return new ExternalDestinationConfig(dest);
    }

    /**
     * The boxed settings are passed through unchanged, so nulls reach the multiplexer as they are.
     */
    public void configureDestination(int destID, int timeToWaitInSec, Integer maxretries, Long initialretryinterval, Integer retrybackoffmultiplier, Integer pollinterval, Integer numsenderthreads, Integer chunksize) {
        qplexor().configureDestination(destID, timeToWaitInSec, maxretries, initialretryinterval, retrybackoffmultiplier, pollinterval, numsenderthreads, chunksize);
    }

    public void restartQPlexor() {
        PLDependencies.getQPlexor().restart();
    }

    public MessageOptionalFields reportAck(Acknowledgement ack)
            throws CommitException, IllegalArgumentException {
        AckHelper.MessageUpdateBase update;
        // A duplicate acknowledgement is handled from its message ID alone, while any other
        // acknowledgement passes the whole Acknowledgement to the update.
        if (ack.isDuplicate()) {
            update = new AckHelper.AckDupMessageUpdate(ack.getMessageID());
        } else {
            update = new AckHelper.AckMessageUpdate(ack);
        }
        AckHelper.executeMessageUpdate(update);

        // Returns the optional fields the update holds after it has run; reportAcknowledgement
        // below builds the same update but returns isUpdated() instead.
        return update.getOptionalFields();

    }

    public boolean reportAcknowledgement(Acknowledgement ack)
            throws CommitException, IllegalArgumentException {
        AckHelper.MessageUpdateBase update;
        if (ack.isDuplicate()) {
            update = new AckHelper.AckDupMessageUpdate(ack.getMessageID());
        } else {
            update = new AckHelper.AckMessageUpdate(ack);
        }
        AckHelper.executeMessageUpdate(update);
        return update.isUpdated();
    }

    public boolean retryMessage(long messageId) {

        Message msg = getMessage(messageId);
        // A missing message returns false silently, while an existing message whose status is not
        // retryable logs a warning and also returns false.
        if (msg != null) {
            if (MessageStatus.isRetryable(msg.getStatus())) {
                return retry(messageId);
            } else {
                log.warn("Attempt to retry non-retryable message - ignoring.  ID is " + messageId);
            }
        }
        return false;
    }

    public boolean skipMessage(long messageId) {
        Message msg = getMessage(messageId);
        if (msg == null) {
            return false;
        }
        // Only messages in an active status can be skipped; a CommitException is rethrown
        // unchecked here, whereas skipBlockingMessage logs it and returns false.
        if (MessageStatus.isActive(msg.getStatus())) {
            AckHelper.MessageUpdate update = new AckHelper.SkipMessageUpdate(messageId);
            try {
                AckHelper.executeMessageUpdate(update);
                return true;
            } catch (CommitException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    public boolean retryAllRetryableErrorMessages(int destId, int retryLimit) {
        // Validating first means an unknown destination throws IllegalArgumentException before any
        // query runs.
        checkValidDestination(destId);
        IQueryBeanResult qp = PLDependencies.getMessageFinder().findRetryableErrorMessages(destId, retryLimit);
        return retryMessagesinQP(qp);
    }

    public boolean retryAllRetryableErrorMessagesForCategory(int destId, ErrorCategory category) {
        checkValidDestination(destId);
        // The null check comes after the destination check, so an unknown destination is reported
        // even when the category is also missing.
        if (category == null) {
            throw new IllegalArgumentException("The error category must be specified");
        }
        IQueryBeanResult qp = PLDependencies.getMessageFinder().findRetryableErrorMessages(destId, category);
        return retryMessagesinQP(qp);
    }

    /**
     * Reads only the keys and runs a separate update per message, logging each CommitException and
     * carrying on. It returns true only when no update failed, so an empty result yields true. For
     * example, with five keys where the second commit fails, the other four are still attempted
     * and the method returns false.
     */
    private boolean retryMessagesinQP(IQueryBeanResult qp) {
        boolean success = true;
        for (Iterator<Key> iterator = qp.keyIterator(); iterator.hasNext(); ) {
            Key mid = iterator.next();
            try {
                AckHelper.MessageUpdate update = new AckHelper.RetryMessageUpdate(mid.getValue());
                AckHelper.executeMessageUpdate(update);
            } catch (CommitException e) {
                MessagingHelperImpl.log.error("Exception in MessagingHelperImpl.retryAllRetryableErrorMessages", e);
                success = false;
            }
        }

        return success;
    }

    /**
     * Returns the payload of the specified message. Returns an empty string if the payload is null.
     *
     * @param messageId id of the message for which the payload is requested
     * @return payload for specified message
     */
    public String getMessagePayload(long messageId) {
        // The key pairs the Message entity type with the raw id, and the bean is loaded through
        // the common entity source rather than the message finder.
        Key keyMessage = new Key(Message.TYPE.get(), messageId);
        Message message = (Message) PLDependencies.getCommonDependencies().getEntitySource().loadBean(keyMessage);
        String payload = message.getPayload();
        return payload == null ? "" : payload;
    }

    /**
     * Removes completed messages older than the given date.
     *
     * @param beforeDateTime - remove completed messages before the given date
     * @throws TransactionException if an error occurs processing the request.
     */
    public void removeCompletedMessages(Date beforeDateTime) throws TransactionException {
        // A new cleaner is made for each call, and any TransactionException from it reaches the
        // caller.
        MessageCleaner cleaner = new MessageCleaner();
        cleaner.removeCompletedMessages(beforeDateTime);
    }

    @Override
    public Message getMessage(long messageId) {
        // retryMessage and skipMessage both treat a null result here as "not found" and return
        // false.
        return PLDependencies.getMessageFinder().findById(new Key(Message.TYPE.get(), messageId));
    }

    public boolean retryRetryableErrorMessage(int destId, long primaryObjectId) {
        checkValidDestination(destId);
        Key msgId = PLDependencies.getMessageFinder().getRetryableErrorMessageForPrimaryObject(destId, primaryObjectId);
        // The && short-circuits, so when the finder returns no key the result is false and no
        // retry is attempted.
        return msgId != null && retry(msgId.getValue());
    }

    public boolean retryRetryableMessage(int destId, long primaryObjectId) {
        checkValidDestination(destId);
        Key msgId = PLDependencies.getMessageFinder().getRetryableMessageForPrimaryObject(destId, primaryObjectId);
        return msgId != null && retry(msgId.getValue());
    }

    public boolean skipBlockingMessage(int destId, long primaryObjectId) {
        checkValidDestination(destId);
        Key msgId = PLDependencies.getMessageFinder().getBlockingMessageForPrimaryObject(destId, primaryObjectId);
        if (msgId != null) {
            try {
                AckHelper.MessageUpdate update = new AckHelper.SkipMessageUpdate(msgId.getValue());
                AckHelper.executeMessageUpdate(update);
                return true;
            } catch (CommitException ce) {
                // A failed commit is logged at warn level only and then falls through to return
                // false.
                MessagingHelperImpl.log.warn("Exception in MessagingHelperImpl.skipBlockingMessage", ce);
            }
        }
        return false;
    }

    public EventMessage[] getMessagesCrossSafeOrderedObject() {
        // Passes a null destination and -1L as the primary object id; -1 is the same key value
        // that getMessageStatisticsForDestination uses for its "Non-safe-ordered messages" entry.
        return convertMessageTokensToEventMessages(
                PLDependencies.getMessageFinder().findMessagesForPrimaryObject(
                        null,
                        -1L));
    }

    public EventMessage[] getMessagesCrossSafeOrderedObject(int destId) {
        return convertMessageTokensToEventMessages(
                PLDependencies.getMessageFinder().findMessagesForPrimaryObject(
                        destId,
                        -1L));
    }

    /**
     * Same query as the overload above with a real primary object id, again with a null
     * destination; the next overload also fixes the destination.
     */
    public EventMessage[] getMessagesForSafeOrderedObject(long primaryObjectId) {
        return convertMessageTokensToEventMessages(
                PLDependencies.getMessageFinder().findMessagesForPrimaryObject(
                        null,
                        primaryObjectId));
    }

    public EventMessage[] getMessagesForSafeOrderedObject(int destId, long primaryObjectId) {
        return convertMessageTokensToEventMessages(
                PLDependencies.getMessageFinder().findMessagesForPrimaryObject(
                        destId,
                        primaryObjectId));
    }

    public SafeOrderedObjectMessageStatistics[] getMessageStatisticsForDestination(int destId) {
        // A null name stands for an unknown destination and leads to an empty array, so this
        // method does not throw the way checkValidDestination would.
        String destinationName = getDestinationName(destId);
        // The shared read-only bundle is used only to load display names when the primary object
        // type has no name column.
        ReadOnlyBundle bundle = ReadOnlyBundle.getSharedInstance();

        SafeOrderedObjectMessageStatistics[] statistics;
        if (destinationName != null) {
            IEntityType type = getPrimaryObjectType(destId);
            // Decides the name source for each entry: column 1 of the count query when true,
            // otherwise the loaded bean's display name.
            boolean hasSooName = canFindPrimaryObjectByName(destId);

            // Counts for key -1 are gathered separately, and an extra leading entry is produced
            // only when one of them is nonzero.
            MessageStatistics statsNonSafeOrdered = getMessageStatistics(destId, -1l);
            boolean bHasNonSafeOrdered = statsNonSafeOrdered.isNonZero();

            // LinkedHashMap keeps the order in which objects first appear in the finder rows, and
            // that order becomes the output order after the optional leading entry.
            HashMap<Long, SafeOrderedObjectMessageStatistics> statisticsList =
                new LinkedHashMap<Long, SafeOrderedObjectMessageStatistics>();

            // With no primary object type the per-object query is skipped, so the result holds at
            // most the non-safe-ordered entry.
            if (type != null) {
                IQueryResult<? extends Message, QueryRow> qp = PLDependencies.getMessageFinder().getMessageCountsForPrimaryObjects(destId);

                HashMap<Long, String> idToErrorDescription = new HashMap<Long, String>();
                HashMap<Long, Date> idToSendTime = new HashMap<Long, Date>();
                // Fills both maps from a separate query, keyed by primary object id; an object
                // with no row there gets a null error message and send time.
                getIDToErrorDescriptionForPrimaryObjectIds(destId, idToErrorDescription, idToSendTime);

                for (QueryRow row : qp) {
                    //@formatter:off
                    Key key    = (Key)     row.getColumn( 0);
                    // A null key becomes -1, the same id the non-safe-ordered entry uses.
                    Long sooId = key == null ? -1l :  key.getValue();
                    int status = (Integer) row.getColumn( 2);
                    int count  = (Integer) row.getColumn( 3);
                    //@formatter:on
                    SafeOrderedObjectMessageStatistics sooStats = statisticsList.get(sooId);
                    // The first row for an object creates its entry, and later rows only set
                    // another status's count. For example, rows (id 7, status 1, count 3) and (id
                    // 7, status 3, count 1) give one entry with unsent 3 and error 1.
                    if (sooStats == null) {
                        String name = hasSooName
                                      ? (String) row.getColumn(1)
                                      : bundle.loadBean(key).getDisplayName();
                        sooStats = new SafeOrderedObjectMessageStatistics();
                        sooStats.setSafeOrderedObjectName(name);
                        sooStats.setErrorMessage(idToErrorDescription.get(sooId));
                        sooStats.setSendTime(idToSendTime.get(sooId));
                        sooStats.setSafeOrderedObjectKeyValue(sooId);
                        statisticsList.put(sooId, sooStats);
                        sooStats.setDestinationId(destId);
                    }
                    // status codes: 1 unsent, 2 in flight, 3 error, 4 retryable error
                    switch (status) {
                        case 1:
                            sooStats.setUnsent(count);
                            break;
                        case 2:
                            sooStats.setInflight(count);
                            break;
                        case 3:
                            sooStats.setError(count);
                            break;
                        case 4:
                            sooStats.setRetryableError(count);
                            break;
                        default:
                            break;
                    }

                }
            }

            // For example, three objects plus nonzero non-safe-ordered counts give length 4, with
            // the non-safe entry at index 0 and the objects at indexes 1 to 3.
            statistics = new SafeOrderedObjectMessageStatistics[statisticsList.size() +
                                                                (bHasNonSafeOrdered ? 1 : 0)];
            int offset = 0;
            if (bHasNonSafeOrdered) {
                statistics[0] = createSafeOrderedObjectMessageStatistics(
                        destinationName,
                        destId,
                        -1l,
                        "Non-safe-ordered messages",
                        statsNonSafeOrdered);
                offset = 1;
            }

            for (SafeOrderedObjectMessageStatistics stat : statisticsList.values()) {
                statistics[offset++] = stat;
            }
        } else {
            // An unknown destination yields an empty array, never null.
            statistics = new SafeOrderedObjectMessageStatistics[0];
        }

        return statistics;
    }

    public MessageStatistics getTotalStatistics(int destId) {
        checkValidDestination(destId);
        MessageStatistics statistics = new MessageStatistics();
        // Counts for the whole destination, across every primary object, are fed through the same
        // status switch as the per-object statistics.
        IQueryResult<? extends Message, QueryRow   > processor  = PLDependencies.getMessageFinder().getMessageCountsForDestination(destId);

        fillStatistics(processor, statistics);
        return statistics;
    }

    public void resyncPrimaryObject(final int destID, final long primaryObjectId) {
        checkValidDestination(destID);

        // The key is null when the destination has no primary object type; the log message below
        // guards against that case.
        final Key primaryObjectKey = makePrimaryObjectKey(destID, primaryObjectId);
        // The parameters are final so that this anonymous transaction can capture them. A missing
        // bean is logged and ignored; otherwise the bean is cast to EventAware and handed to the
        // subclass hook.
        Transaction update = new ActiveUserTransaction() {
            public void run() throws Exception {
                KeyableBean keyableBean = loadEventAwareBean(primaryObjectKey);
                if (keyableBean == null) {
                    MessagingHelperImpl.log.error("Attempt to resync non-existent primary object with ID " + primaryObjectId + " - ignoring.");
                } else {
                    firePrimaryObjectResyncEvent((EventAware) keyableBean, destID, primaryObjectKey);
                }
            }
        };

        try {
            // Runs inline inside an already open session, and otherwise lets the transaction
            // manager execute it.
            if (ServerDependencies.getTransactionManager().isSessionOpen()) {
                update.run();
            } else {
                ServerDependencies.getTransactionManager().execute(update);
            }
        } catch (Exception e) {
            log.error("resyncPrimaryObject failed for primary object " + (primaryObjectKey != null ? primaryObjectKey.getType().getRelativeName() : "none") + ":" + primaryObjectId, e);
        }
    }

    /**
     * Subclasses decide which event to raise for the loaded primary object and the destination.
     */
    protected abstract void firePrimaryObjectResyncEvent(EventAware eventAware, int destID, Key primaryObjectKey);

    public boolean isSuspended(int destId, MessageProcessingDirection direction) {
        return qplexor().isSuspended(destId, direction);
    }

    public boolean isResumed(int destId, MessageProcessingDirection direction) {
        return qplexor().isResumed(destId, direction);
    }


    protected EventMessage[] convertMessageTokensToEventMessages(IQueryBeanResult<Message> processor) {
        // Destination names are mapped once per call, so a message whose destination is not
        // configured gets a null name.
        DestinationConfig dests[] = PLDependencies.getMessagingConfiguration().getDestinations();
        HashMap<Integer, String> hashDest = new HashMap<Integer, String>();

        for (DestinationConfig dest : dests) {
            hashDest.put(dest.getDestID(), dest.getName());
        }

        ArrayList<EventMessage> messages = new ArrayList<EventMessage>();
        String destinationName = null;

        for (Message msg : processor) {
            destinationName = hashDest.get(msg.getDestinationID());
            EventMessage message = new EventMessage();
            // Skipable and retryable use the same status checks that skipMessage and retryMessage
            // apply.
            message.setSkipable(MessageStatus.isActive(msg.getStatus()));
            message.setRetryable(MessageStatus.isRetryable(msg.getStatus()));
            message.setDestId(msg.getDestinationID());
            message.setDestinationName(destinationName);
            message.setMessageId(msg.getID().getValue());
            message.setSendTime(msg.getSendTime());
            message.setMessageName(msg.getEventName());
            message.setOrder(msg.getSendOrder());
            message.setSenderRef(msg.getSenderRefID());
            message.setResponse(msg.getErrorDescription());
            message.setStatus(MessageStatus.getMessageStatusString(msg.getStatus()));
            message.setDescription(msg.getDescription());
            messages.add(message);
        }

        // The array keeps the finder's iteration order.
        return messages.toArray(new EventMessage[messages.size()]);
    }

    /**
     * Most destination calls in this class go through this accessor; restartQPlexor calls
     * PLDependencies.getQPlexor() directly.
     */
    protected QPlexor qplexor() {
        return PLDependencies.getQPlexor();
    }

    protected SafeOrderedObjectMessageStatistics createSafeOrderedObjectMessageStatistics(
            String destinationName,
            int destId,
            long safeOrderObjectId,
            String safeOrderObjectName,
            MessageStatistics stats) {
        SafeOrderedObjectMessageStatistics retval = new SafeOrderedObjectMessageStatistics();
        retval.setDestinationName(destinationName);
        retval.setDestinationId(destId);
        retval.setSafeOrderedObjectKeyValue(safeOrderObjectId);
        retval.setSafeOrderedObjectName(safeOrderObjectName);
        retval.setError(stats.getNumError());
        retval.setRetryableError(stats.getNumRetryableError());
        // Pending-ack counts map to inflight and pending-send counts map to unsent.
        retval.setInflight(stats.getNumPendingAck());
        retval.setUnsent(stats.getNumPendingSend());
        return retval;
    }

    /**
     * Counts are taken for one destination and one primary object key;
     * getMessageStatisticsForDestination passes -1 here.
     */
    protected MessageStatistics getMessageStatistics(int destId, Long sooKey) {
        MessageStatistics              statistics = new MessageStatistics();
        IQueryResult<?extends Message, QueryRow> processor  = PLDependencies.getMessageFinder().getMessageCountsForDestinationAndPrimaryObject(
                        destId,
                        sooKey);
        fillStatistics(processor, statistics);
        return statistics;
    }


    protected KeyableBean loadEventAwareBean(Key primaryObjectKey) {
        EntityBundleImpl bundle;
        // Reuses the bundle of the current session when one exists, and otherwise loads the bean
        // into a fresh EntityBundleImpl.
        if (ServerDependencies.getTransactionManager().getSession() != null) {
            bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
        } else {
            bundle = new EntityBundleImpl();
        }

        return bundle.loadBean(primaryObjectKey);
    }

    /**
     * Fills the two maps the caller passes in and returns the first of them. Row columns are 0 for
     * the key, 1 for the error text and 2 for the send time, and a later row for the same id
     * replaces an earlier one.
     */
    private HashMap<Long, String> getIDToErrorDescriptionForPrimaryObjectIds(int destId, HashMap<Long, String> hashPrimaryObjectToErrorDescription, HashMap<Long, Date> hashPrimaryObjectToSendTime) {
        IQueryResult<? extends Message, QueryRow> qp = PLDependencies.getMessageFinder().getInfoForPrimaryObjects(destId);

        for (QueryRow row : qp) {
            // Get the primary object id column
            Key id = (Key) row.getColumn(0);
            // The error description column
            String error = (String) row.getColumn(1);
            hashPrimaryObjectToErrorDescription.put(id.getValue(), error);

            Date sendTime = (Date) row.getColumn(2);
            hashPrimaryObjectToSendTime.put(id.getValue(), sendTime);
        }

        return hashPrimaryObjectToErrorDescription;
    }

    private void fillStatistics(IQueryResult<? extends Message, QueryRow> processor,
                                MessageStatistics statistics) {
        // Each row is a (status, count) pair. Unknown statuses are ignored, and a status with no
        // row keeps whatever default MessageStatistics holds.
        for (QueryRow row : processor) {
            int status = (Integer) row.getColumn(0);
            int count = (Integer) row.getColumn(1);
            // status codes: 1 unsent, 2 in flight, 3 error, 4 retryable error
            switch (status) {
                case 1:
                    statistics.setNumPendingSend(count);
                    break;
                case 2:
                    statistics.setNumPendingAck(count);
                    break;
                case 3:
                    statistics.setNumError(count);
                    break;
                case 4:
                    statistics.setNumRetryableError(count);
                    break;
                default:
                    break;
            }
        }
    }

    private void checkValidDestination(int destId) {
        // Rejects unknown ids with IllegalArgumentException and has no other effect.
        DestinationConfig dest = PLDependencies.getMessagingConfiguration().getDestination(destId);
        if (dest == null) {
            throw new IllegalArgumentException("Could not find destination with id " + destId);
        }
    }

    /**
     * Retries a message.
     *
     * @param messageId The message ID.
     * @return true if the retry was committed, false if the commit failed.
     */
    private boolean retry(long messageId) {
        // The message status is not checked here; retryMessage checks it before calling, and the
        // other callers use keys from retryable-message queries.
        try {
            AckHelper.MessageUpdate update = new AckHelper.RetryMessageUpdate(messageId);
            AckHelper.executeMessageUpdate(update);
            return true;
        } catch (CommitException ce) {
            MessagingHelperImpl.log.error("Exception in MessagingHelperImpl.retry", ce);
            return false;
        }
    }

    public void notifyDestination(int destId) {
        qplexor().notifyDestination(destId);
    }


    /**
     * Returns the default of no alternative types; subclasses may override it.
     */
    public List<IEntityType> getAlternativePrimaryObjectTypes() {
        return Collections.emptyList();
    }

    /**
     * The default is null, which makes getPrimaryObjectType return null for unknown destinations
     * unless a subclass overrides this.
     */
    public IEntityType getDefaultPrimaryObjectType() {
        return null;
    }

    public EventMessage[] getMessagesForPrimaryObject(Key primaryObjectId) {
        IQueryBeanResult<Message> result = PLDependencies.getMessageFinder().findMessagesForPrimaryObject(null, primaryObjectId);
        return convertMessageTokensToEventMessages(result);
    }

    /**
     * Returns null when the destination has no primary object type, instead of building a key
     * without a type.
     */
    public final Key makePrimaryObjectKey(int destId, long primaryObjectId) {
        IEntityType primaryObjectType = getPrimaryObjectType(destId);
        return primaryObjectType == null ? null : new Key(primaryObjectType, primaryObjectId);
    }

    public final KeyableBean findPrimaryObjectByName(int destId, String name) {
        IEntityType primaryObjectType = getPrimaryObjectType(destId);
        // Final wrapper that resolves the type and then dispatches to the overridable type-based
        // variant.
        return primaryObjectType == null ? null : findPrimaryObjectByName(primaryObjectType, name);
    }

    public KeyableBean findPrimaryObjectByName(IEntityType type, String name) {
        // the primary object type does not have a name column so this finder method does not apply
        // to this type of primary object
        return null;
    }

    public final boolean canFindPrimaryObjectByName(int destId) {
        IEntityType primaryObjectType = getPrimaryObjectType(destId);
        // False when the destination has no type; otherwise the overridable type check decides,
        // and getMessageStatisticsForDestination uses that answer to choose where names come from.
        return primaryObjectType != null && canFindPrimaryObjectByName(primaryObjectType);
    }

    public boolean canFindPrimaryObjectByName(IEntityType type) {
        return false;
    }

    public final IEntityType getPrimaryObjectType(int destId) {
        // An unknown destination falls back to the default type, while a known one uses the
        // configured type.
        if (PLDependencies.getMessagingConfiguration().getDestination(destId) == null) {
            return getDefaultPrimaryObjectType();
        } else {
            return PLDependencies.getMessagingConfiguration().getPrimaryObjectType(destId);
        }
    }

    public boolean hasNoPrimaryObjectType() {
        return PLDependencies.getMessagingConfiguration().hasNoPrimaryObjectType();
    }

    public ILinkPropertyInfo getPrimaryObjectColumn(int destinationId) {
        IEntityType primaryObjectType = getPrimaryObjectType(destinationId);
        // The resolved type, which may be null, is passed on as it is to the type-based overload.
        return getPrimaryObjectColumn(primaryObjectType);
    }

    public IQueryBeanResult<Message> getMessagesCrossSafeOrderedObject(Integer destId, int pageSize) {
        // The paged variant passes null as the primary object id rather than the -1L used by the
        // array variant. Both the chunking processor and the page size are set from pageSize.
        IQueryBeanResult<Message> result = PLDependencies.getMessageFinder().findMessagesForPrimaryObject(destId, null);
        InternalMethods.asIQueryResultInternal(result).setChunkingProcessor(new ResultSetChunkingProcessor(pageSize));
        result.setPageSize(pageSize);
        return result;
    }

    public IQueryBeanResult<Message> getMessagesForSafeOrderedObject(Integer destId, Long sooKeyValue, int pageSize) {
        // sooKeyValue is unboxed, so a null value throws NullPointerException before the query
        // runs.
        IQueryBeanResult<Message> result = PLDependencies.getMessageFinder().findMessagesForPrimaryObject(destId, sooKeyValue.longValue());
        InternalMethods.asIQueryResultInternal(result).setChunkingProcessor(new ResultSetChunkingProcessor(pageSize));
        result.setPageSize(pageSize);
        return result;
    }
}
