/*
 * Builds and runs database queries over messages and message history for message dispatch. Each
 * finder call creates a Query, narrows its restriction by destination, status, sender reference or
 * primary object, and returns a bean result, a row result or a single value. For each destination
 * a messaging helper from PLDependencies reports whether a primary object column exists. Many
 * methods branch on that answer, skipping primary-object filters or returning empty results when
 * there is no column. Pending work is split into cross-primary messages, whose primary column is
 * null, and per-primary messages, where only the lowest send order for each primary object counts.
 * Column paths that are reused are built once, lazily, in a shared Constants holder, and
 * subclasses supply the display column for primary objects.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.commons.system.database.CountSQLFunction;
import com.elnovio.commons.system.database.MaxSQLFunction;
import com.elnovio.commons.system.database.MinSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.database.impl.UnionQuery;
import com.elnovio.pl.system.database.query.impl.OracleIndexQueryHint;
import com.elnovio.pl.system.database.query.impl.OracleNoUnnestQueryHint;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.query.Finder;

import entity.FrozenSetMember;
import entity.KeyableBean;
import entity.Message;
import entity.MessageHistory;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.MultipleMatchesException;
import gw.api.database.QueryRow;
import gw.api.system.PLConfigParameters;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.messaging.MessageStatus;
import gw.pl.persistence.core.Key;
import gw.pl.util.StaticInt;
import gw.util.concurrent.LockingLazyVar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import typekey.ErrorCategory;

/**
 * Finder representing the DB implementation of {@link entity.Message Message} queries.
 */
public abstract class MessageFinderDB extends Finder implements MessageFinder {

  /**
   * Row count per chunk that getProcessor passes to ResultSetChunkingProcessor, so large message
   * lists are read in batches of this size. getBlockingMessageForPrimaryObject shadows it with a
   * local value of 1.
   */
  private static final int CHUNK_SIZE = 100000;  //used internally to chunk results

  /**
   * Holds the select column paths that several queries reuse: a max-of-send-order aggregate, and
   * the id, status and destination id columns. All of them are built together the first time any
   * is needed.
   */
  private static class Constants {
    /**
     * Aggregate column that selects MAX over send order but is labelled with the send order
     * property, so getSendOrder can read the value back by that path's full path.
     */
    private final QueryColumnBeanPath MAX_SENDORDER_PATH = new QueryColumnBeanPath(new MaxSQLFunction(Message.SENDORDER_PROP.get()), Message.SENDORDER_PROP.get());
    private final QueryColumnBeanPath ID_PATH = new QueryColumnBeanPath(Message.ID_PROP.get());
    private final QueryColumnBeanPath STATUS_PATH = new QueryColumnBeanPath(Message.STATUS_PROP.get());
    private final QueryColumnBeanPath DEST_ID_PATH = new QueryColumnBeanPath(Message.DESTINATIONID_PROP.get());
    /**
     * Single-element array form of ID_PATH, passed as the select list in
     * findMessageIDBySenderRefID.
     */
    private final QueryColumnBeanPath[] ID_PATH_ARRAY = {ID_PATH};
  }

  /**
   * Constants is built on the first get() call rather than when the finder is created. The locking
   * means concurrent first calls share one instance, so the Message property lookups inside it run
   * only once.
   */
  private final LockingLazyVar<Constants> _constants = new LockingLazyVar<Constants>() {
    @Override
    protected Constants init() {
      return new Constants();
    }
  };

  @Override
  public Message findById(Key id) {
    // The id property is resolved for the key's own entity type, so a key of a message subtype is
    // looked up through that subtype's id property.
    return (Message) baseFindById(id, KeyableBean.ID_DYNPROP.get(id.getType()));
  }

  @Override
  public IQueryBeanResult findByIdList(Key[] ids) {
    Query q = new QueryImpl<Message>(Message.TYPE.get());
    // IN clause over every given id; the processor then loads through the global cache only, via
    // getQPUsingGlobalCacheOnly.
    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(Message.ID_PROP.get(), ids);
    return getQPUsingGlobalCacheOnly(q);
  }

  /**
   * No restriction and no ordering: every message row is returned.
   */
  public IQueryBeanResult findAllInstances() {
    return getQPUsingGlobalCacheOnly(new QueryImpl<Message>(Message.TYPE.get()));
  }

  @Override
  public Integer findLastMessageSendOrder() {
    Query<Message> q = new QueryImpl<Message>(Message.TYPE.get());
    // With no restriction the MAX runs over all messages. getSendOrder returns null when no row
    // comes back.
    return getSendOrder(q, _constants.get().MAX_SENDORDER_PATH);
  }

  @Override
  public Integer findLastMessageSendOrder(Key primaryObjectId) {
    Query<Message> q = new QueryImpl<Message>(Message.TYPE.get());

    // A null key leaves the query unrestricted, so the result matches the no-argument overload:
    // the highest send order across all messages.
    if (primaryObjectId != null) {
      Restriction restriction = q.getPrimaryTableObject().getRestriction();
      // The primary object column is chosen from the key's root type, not from a destination, so
      // messages of any destination that point at this object count.
      restriction.compareEquals(
          PLDependencies.getMessagingHelper().getPrimaryObjectColumn(primaryObjectId.getRootType()), primaryObjectId, true);
    }

    return getSendOrder(q, _constants.get().MAX_SENDORDER_PATH);
  }

  @Override
  public IQueryBeanResult findPendingMessages(int destinationId) {
    //cross pending primary and pending non-primary are merged lists
    Query q = getPendingMessagesQuery(destinationId);
    // The processor of the union, or of the cross-primary query alone, so the ordering and cache
    // settings below cover both parts.
    IQueryBeanResult processor = q.getProcessor();

    // Cross-primary and per-primary messages are interleaved by creation time, not by send order.
    addOrderByCreateTime(processor);

    processor.setCacheControl(BeanCacheControl.LOAD_USING_GLOBAL_CACHE_ONLY);
    return processor;
  }

  public Query getPendingMessagesQuery(int destinationId) {
    // The cross-primary part is always present; messages with no primary object are pending
    // whether or not a column exists.
    Query q = getPendingMessagesCrossPrimaryQuery(destinationId);

    // When no primary object type is configured, or the destination has no primary object column,
    // every message is cross-primary, so the per-primary query is left out of the union.
    if (PLDependencies.getMessagingHelper().hasNoPrimaryObjectType()
        || PLDependencies.getMessagingHelper().getPrimaryObjectColumn(destinationId) == null) {
      return q;
    }

    // Per-primary part: for each primary object only its lowest-send-order pending message.
    // UnionQuery merges it with the cross-primary rows.
    Query q2 = getPendingPrimaryMessagesQuery(destinationId);
    q = new UnionQuery(q, q2);

    return q;
  }

  @Override
  public IQueryBeanResult findPendingCrossPrimaryMessages(int destinationId) {
    // Unlike findPendingMessages, this path sets no cache control on the processor.
    Query q = getPendingMessagesCrossPrimaryQuery(destinationId);
    IQueryBeanResult processor = q.getProcessor();
    addOrderByCreateTime(processor);

    return processor;
  }

  @Override
  public List<Long> findFirstCrossPrimaryMessage(int destinationId) {
    // Finds the earliest active message of the destination with no primary object. There are three
    // outcomes: an empty list when no such message exists, null when the earliest one's status is
    // not 1, and a one-element list with its id otherwise.
    Query<Message> q = new QueryImpl<Message>(Message.TYPE.get());
    Restriction qRestriction = q.getPrimaryTableObject().getRestriction();
    qRestriction.compareValueListWithInClause(Message.STATUS_PROP.get(), MessageStatus.ACTIVE_STATES);
    ILinkPropertyInfo primaryObjectColumn = PLDependencies.getMessagingHelper().getPrimaryObjectColumn(destinationId);
    if (primaryObjectColumn != null) {
      // Only destinations that have a primary column get the null-primary filter; otherwise every
      // active message of the destination qualifies.
      qRestriction.compareEquals(primaryObjectColumn, null, false);
    }
    q.getPrimaryTableObject().getRestriction().compareEquals(Message.DESTINATIONID_PROP.get(), StaticInt.get(destinationId), true);
    // Column 0 is the status and column 1 is the id, matching the positional reads below.
    IQueryResult<? extends Message, QueryRow> processor = q.select(_constants.get().STATUS_PATH, _constants.get().ID_PATH);
    processor.orderBy(Message.SENDORDER_PROP.get());
    // Ascending send order makes the first row the message with the lowest send order.
    QueryRow row = processor.getFirstResult();
    if (row == null) {
      return Collections.emptyList();
    }
    Integer status = (Integer) row.getColumn(0);
    Long id = ((Key) row.getColumn(1)).getValue();
    // Example: if the earliest active message has status 2, the method returns null. That is
    // distinct from the empty list returned when no row exists at all.
    if (status != 1) {
      return null;
    }

    return Collections.singletonList(id);
  }

  @Override
  public IQueryBeanResult findPendingPrimaryMessages(int destinationId) {
    // getPendingPrimaryMessagesQuery needs a primary column, so a destination without one gets an
    // empty Message processor instead of a query.
    if (PLDependencies.getMessagingHelper().getPrimaryObjectColumn(destinationId) == null) {
      return new EmptyQueryProcessor<Message>(Message.TYPE.get());
    } else {
      Query query = getPendingPrimaryMessagesQuery(destinationId);
      IQueryBeanResult processor = query.getProcessor();
      // Per-primary results are ordered by creation time, like the other pending finders.
      addOrderByCreateTime(processor);
      return processor;
    }
  }

  /**
   * Find the blocking message for the given destination and primary object.
   *
   * @param destinationId The destination ID
   * @return The blocking Message ID, or null if none
   */
  @Override
  public Key getBlockingMessageForPrimaryObject(int destinationId, long primaryObjectId) {
    // Same lookup as the retryable variants; only the status set differs, here
    // MessageStatus.BLOCKING_STATES.
    return getBlockingMessageForPrimaryObject(destinationId, primaryObjectId, MessageStatus.BLOCKING_STATES);
  }

  @Override
  public Key getRetryableMessageForPrimaryObject(int destinationId, long primaryObjectId) {
    return getBlockingMessageForPrimaryObject(destinationId, primaryObjectId, MessageStatus.RETRYABLE_STATES);
  }

  @Override
  public Key getRetryableErrorMessageForPrimaryObject(int destinationId, long primaryObjectId) {
    // Searches only status value 4, the same value that findRetryableErrorMessages filters on.
    return getBlockingMessageForPrimaryObject(destinationId, primaryObjectId, new Integer[]{Integer.valueOf(4)});
  }

  @Override
  public IQueryBeanResult<Message> findMessagesForPrimaryObject(Integer destID, long primaryObjectId) {
    // A primaryObjectId of -1 selects messages that have no primary object rather than matching an
    // id.
    Query<Message> q = new QueryImpl<Message>(Message.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();

    // Without destID the default primary object type is used and no destination filter is added.
    // With destID, that destination's type replaces the default.
    IEntityType type = PLDependencies.getMessagingHelper().getDefaultPrimaryObjectType();
    if (destID != null) {
      type = PLDependencies.getMessagingHelper().getPrimaryObjectType(destID);
      restriction.compareEquals(Message.DESTINATIONID_PROP.get(), StaticInt.get(destID), true);
    }

    // A null type means no primary filter at all, so every message is returned (only that
    // destination's messages when destID is given).
    if (type != null) {
      ILinkPropertyInfo primaryColumn = PLDependencies.getMessagingHelper().getPrimaryObjectColumn(type);

      if (primaryObjectId == -1) {
        restriction.compareEquals(primaryColumn, null, false);
      } else {
        // The key is built from the type and the raw id; for example, type T and id 42 give Key(T,
        // 42).
        restriction.compareEquals(primaryColumn, new Key(type, primaryObjectId), true);
      }
    }

    // getProcessor adds ascending send order, chunked reading and global-cache loading.
    return getProcessor(q);
  }

  @Override
  public IQueryBeanResult<Message> findMessagesForPrimaryObject(Integer destID, Key primaryObjectId) {

    // Overload taking a Key. A null key or a key whose value is -1 stands for "no primary object";
    // with neither destID nor key, no restriction is added.
    Query<Message> q = new QueryImpl<Message>(Message.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();

    if (destID != null) {
      restriction.compareEquals(Message.DESTINATIONID_PROP.get(), StaticInt.get(destID), true);

      IEntityType type = PLDependencies.getMessagingHelper().getPrimaryObjectType(destID);

      // Rejects a key whose type cannot be assigned to the destination's primary object type. A
      // null key skips this check.
      if (primaryObjectId != null && !TypeUtil.isNominallyOrStructurallyAssignable(type, primaryObjectId.getType())) {
        throw new IllegalArgumentException("Expected " + type + " but found " + primaryObjectId.getType());
      }

      ILinkPropertyInfo primaryColumn = PLDependencies.getMessagingHelper().getPrimaryObjectColumn(type);

      if (primaryColumn != null) {
        // Both a null key and a key value of -1 select messages whose primary column is null.
        if (primaryObjectId == null || (primaryObjectId.getValue() == -1)) {
          restriction.compareEquals(primaryColumn, null, false);
        } else {
          restriction.compareEquals(primaryColumn, primaryObjectId, true);
        }
      }
    } else if (primaryObjectId != null) {

      // Without a destination, the key's root type picks the column, and messages of every
      // destination can match.
      IEntityType type = primaryObjectId.getRootType();
      ILinkPropertyInfo primaryColumn = PLDependencies.getMessagingHelper().getPrimaryObjectColumn(type);

      if (primaryObjectId.getValue() == -1) {
        restriction.compareEquals(primaryColumn, null, false);
      } else {
        restriction.compareEquals(primaryColumn, primaryObjectId, true);
      }
    }

    return getProcessor(q);
  }

  @Override
  public IQueryBeanResult<Message> findPendingMessagesForPrimaryObjects(int destID, Long[] sooKeyValues) {
    // Starting from the per-primary pending query keeps at most one message per primary object
    // (its lowest send order). The IN clause then limits the result to the given primary object
    // ids.
    Query<Message> q = getPendingPrimaryMessagesQuery(destID);
    Restriction restriction = q.getPrimaryTableObject().getRestriction();

    restriction.compareValueListWithInClause(PLDependencies.getMessagingHelper().getPrimaryObjectColumn(destID), sooKeyValues);

    return getProcessor(q);
  }

  @Override
  public Long[] getIDsForPrimaryObjectWithMessages(int destID) {
    // A destination without a primary column cannot have primary-object messages, so an empty
    // array is returned without a query.
    if (PLDependencies.getMessagingHelper().getPrimaryObjectColumn(destID) == null) {
      return new Long[]{};
    }

    Query<Message> q = new QueryImpl<Message>(Message.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();
    restriction.compareEquals(Message.DESTINATIONID_PROP.get(), StaticInt.get(destID), true);
    restriction.compare(PLDependencies.getMessagingHelper().getPrimaryObjectColumn(destID), Relop.NE_RELOP, null, true);
    // Distinct, so each primary object id appears once however many messages reference it.
    q.setDistinct(true);

    IQueryResult<? extends Message, QueryRow> processor = q.select(getPrimaryObjectBeanPath(destID));

    List<Long> primaryObjects = new ArrayList<Long>();
    for (QueryRow queryRow : processor) {
      // Each row's key is read by the full path of the same column that was selected; getValue
      // yields its raw long id.
      primaryObjects.add(((Key) queryRow.getColumn(getPrimaryObjectBeanPath(destID).getFullPath())).getValue());

    }
    return primaryObjects.toArray(new Long[primaryObjects.size()]);
  }

  @Override
  public boolean hasPendingMessages(int destID) {
    // Runs both the cross-primary and the per-primary checks. Because of ||, the second isEmpty is
    // evaluated only when no cross-primary message is found.
    IQueryBeanResult qp = findPendingCrossPrimaryMessages(destID);
    IQueryBeanResult qp2 = findPendingPrimaryMessages(destID);

    return !qp.isEmpty() || !qp2.isEmpty();
  }

  @Override
  public IQueryResult<? extends Message, QueryRow> getMessageCountsForDestination(int destID) {
    // A null sooKey adds no primary filter, so the counts cover the whole destination.
    return getMessageCountsForDestinationAndPrimaryObject(destID, null);
  }

  @Override
  public IQueryResult<? extends Message, QueryRow> getMessageCountsForPrimaryObjects(int destID) {
    if (PLDependencies.getMessagingHelper().getPrimaryObjectColumn(destID) == null) {
      // Empty row result of Message type, so callers can iterate without a null check.
      return new EmptyQueryProcessor<Message>(Message.TYPE.get()).select();
    }

    Query<Message> q = new QueryImpl<Message>(Message.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();

    restriction.compareEquals(Message.DESTINATIONID_PROP.get(), StaticInt.get(destID), true);
    restriction.compare(PLDependencies.getMessagingHelper().getPrimaryObjectColumn(destID), Relop.NE_RELOP, null, false);

    // Row layout is the primary object, its display value, the status, and the count of status.
    QueryColumnBeanPath countStatusColumn = new QueryColumnBeanPath(new CountSQLFunction(Message.STATUS_PROP.get()), Message.STATUS_PROP.get());
    QueryColumnBeanPath statusColumn = new QueryColumnBeanPath(Message.STATUS_PROP.get());
    QueryColumnBeanPath primaryObjectColumn = getPrimaryObjectBeanPath(destID);
    QueryColumnBeanPath sooValueColumn = getPrimaryObjectNameBeanPath(destID);
    // When the subclass gives no display column, the primary object column is selected in its
    // place, so rows keep four columns.
    if (sooValueColumn == null) {
      sooValueColumn = getPrimaryObjectBeanPath(destID);
    }
    final QueryColumnBeanPath sooValue = sooValueColumn;

    IQueryResult<? extends Message, QueryRow> qp =
        q.select(primaryObjectColumn, sooValue, statusColumn, countStatusColumn);

    return qp;
  }

  @Override
  public IQueryResult<? extends Message, QueryRow> getInfoForPrimaryObjects(int destID) {
    if (PLDependencies.getMessagingHelper().getPrimaryObjectColumn(destID) == null) {
      return new EmptyQueryProcessor<Message>(Message.TYPE.get()).select();
    }

    Query<Message> q = new QueryImpl<Message>(Message.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();

    restriction.compareEquals(Message.DESTINATIONID_PROP.get(), StaticInt.get(destID), true);
    restriction.compare(PLDependencies.getMessagingHelper().getPrimaryObjectColumn(destID), Relop.NE_RELOP, null, false);
    // Only messages that have a send time are included.
    restriction.compare(Message.SENDTIME_PROP.get(), Relop.NE_RELOP, null, false);

    QueryColumnBeanPath errorMessageColumn = new QueryColumnBeanPath(Message.ERRORDESCRIPTION_PROP.get());
    QueryColumnBeanPath primaryObjectColumn = getPrimaryObjectBeanPath(destID);
    QueryColumnBeanPath sendTimeColumn = new QueryColumnBeanPath(Message.SENDTIME_PROP.get());

    // Row layout is the primary object, the error description and the send time.
    IQueryResult<? extends Message, QueryRow> qp = q.select(primaryObjectColumn, errorMessageColumn, sendTimeColumn);

    return qp;
  }

  @Override
  public Key getPrimaryObjectKey(Key messageId) {
    // With no primary object type configured anywhere, the method returns null without querying.
    if (PLDependencies.getMessagingHelper().hasNoPrimaryObjectType()) {
      return null;
    }

    //First we need to know what the destination id is
    Query<Message> q = new QueryImpl<Message>(Message.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Message.ID_PROP.get(), messageId, true);
    // First pass selects only the destination id of this message.
    IQueryResult<? extends Message, QueryRow> qp1 = q.select(_constants.get().DEST_ID_PATH);

    // At most one row is expected for one message id; a missing message gives null.
    QueryRow row1 = qp1.getAtMostOneRow();
    if (row1 == null) return null;
    Integer destID = (Integer) row1.getColumn(0);

    //Second we need to know the name of the bean path to select
    QueryColumnBeanPath objectBeanPath = getPrimaryObjectBeanPath(destID);
    // A destination with no primary column has no primary object to read, so the result is null.
    if (objectBeanPath == null) return null;

    //Finally we need to get the value of the primary object
    IQueryResult<? extends Message, QueryRow> qp2 = q.select(objectBeanPath);

    // The same query q, still restricted to the message id, is run a second time with the
    // destination's primary column as its select.
    QueryRow row2 = qp2.getAtMostOneRow();
    if (row2 == null) return null;

    //Return the value
    return (Key) row2.getColumn(0);
  }

  @Override
  public IQueryResult<? extends Message, QueryRow> getMessageCountsForDestinationAndPrimaryObject(int destID, Long sooKey) {
    Query<Message> q = new QueryImpl<Message>(Message.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();

    restriction.compareEquals(Message.DESTINATIONID_PROP.get(), StaticInt.get(destID), true);

    IEntityType type = PLDependencies.getMessagingHelper().getPrimaryObjectType(destID);

    // The primary filter applies only when both sooKey and a destination type exist. A value of -1
    // selects null primaries; for example, 42 with type T filters on Key(T, 42).
    if ((sooKey != null) && (type != null)) {

      ILinkPropertyInfo primaryColumn = PLDependencies.getMessagingHelper().getPrimaryObjectColumn(type);

      if (sooKey.equals(-1L)) {
        restriction.compareEquals(primaryColumn, null, false);
      } else {
        Key key = new Key(type, sooKey);
        restriction.compareEquals(primaryColumn, key, true);
      }
    }

    QueryColumnBeanPath countStatusColumn = new QueryColumnBeanPath(new CountSQLFunction(Message.STATUS_PROP.get()), Message.STATUS_PROP.get());

    // One row per status value with its count, as the trailing note says; any grouping is left to
    // the query layer.
    IQueryResult<? extends Message, QueryRow> qp =
        q.select(new QueryColumnBeanPath(Message.STATUS_PROP.get()), countStatusColumn); //status, count of status

    return qp;
  }

  @Override
  public MessageHistory getMessageHistory(long msgID) {
    Query q = new QueryImpl<MessageHistory>(MessageHistory.TYPE.get());
    // Matches on the original message id and expects at most one history row.
    q.getPrimaryTableObject().getRestriction().compareEquals(MessageHistory.ORIGMSGID_PROP.get(), msgID, true);
    return (MessageHistory) q.getProcessor().getAtMostOneRow();
  }

  @Override
  public MessageHistory findMessageHistoryBySenderRefId(String sSenderRefId, int destinationId) {
    Query q = new QueryImpl<MessageHistory>(MessageHistory.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();
    restriction.compareEquals(MessageHistory.SENDERREFID_PROP.get(), sSenderRefId, true);
    restriction.compareEquals(MessageHistory.DESTINATIONID_PROP.get(), destinationId, true);
    IQueryBeanResult qp = q.getProcessor();
    // Descending send order plus getFirstResult picks the newest history row when several share a
    // sender reference.
    qp.setCacheControl(BeanCacheControl.LOAD_USING_GLOBAL_CACHE_ONLY);
    qp.orderByDescending(MessageHistory.SENDORDER_PROP.get());
    return (MessageHistory) qp.getFirstResult();
  }

  @Override
  public Key findMessageIDBySenderRefID(String sSenderRefID, int iDestinationId, boolean bUnique) throws MultipleMatchesException {
    Query<Message> q = new QueryImpl<Message>(Message.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();
    restriction.compareEquals(Message.SENDERREFID_PROP.get(), sSenderRefID, true);

    // A destination id of -1 searches all destinations.
    if (iDestinationId != -1) {
      restriction.compareEquals(Message.DESTINATIONID_PROP.get(), StaticInt.get(iDestinationId), true);
    }

    IQueryResult<? extends Message, QueryRow> processor = q.select(_constants.get().ID_PATH_ARRAY);
    processor.orderByDescending(Message.SENDORDER_PROP.get());
    QueryRow row;
    // bUnique reads with getAtMostOneRow. Otherwise the first row in descending send order, the
    // newest message, is taken.
    if (bUnique) {
      row = processor.getAtMostOneRow();
    } else {
      row = processor.getFirstResult();
    }

    // The id is read by the full path of ID_PATH, the column selected above.
    return row == null ? null : (Key) row.getColumn(_constants.get().ID_PATH.getFullPath());
  }

  @Override
  public Message findMessageBySenderRefID(String senderRefId) {
    // No destination filter here; when several messages share the reference, the newest by send
    // order wins.
    Query q = new QueryImpl<Message>(Message.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();
    restriction.compareEquals(Message.SENDERREFID_PROP.get(), senderRefId, true);
    IQueryBeanResult processor = q.getProcessor();
    processor.setCacheControl(BeanCacheControl.LOAD_USING_GLOBAL_CACHE_ONLY);
    processor.orderByDescending(Message.SENDORDER_PROP.get()); //get last message sent.
    return (Message) processor.getFirstResult();
  }

  @Override
  public IQueryBeanResult findRetryableErrorMessages(int destinationID, int retryLimit) {
    Query q = new QueryImpl<Message>(Message.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();
    restriction.compareEquals(Message.DESTINATIONID_PROP.get(), StaticInt.get(destinationID), true);
    restriction.compareEquals(Message.STATUS_PROP.get(), StaticInt.get(4), true);
    // A retryLimit of 0 or less disables the retry-count filter. With 3, messages with retry
    // counts 0, 1 and 2 are kept.
    if (retryLimit > 0) {
      restriction.compare(Message.RETRYCOUNT_PROP.get(), Relop.LT_RELOP, retryLimit, true);
    }

    return getQPUsingGlobalCacheOnly(q);
  }

  @Override
  public IQueryBeanResult findRetryableErrorMessages(int destinationID, ErrorCategory errorCategory) {
    Query q = new QueryImpl<Message>(Message.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();
    restriction.compareEquals(Message.DESTINATIONID_PROP.get(), StaticInt.get(destinationID), true);
    restriction.compareEquals(Message.STATUS_PROP.get(), StaticInt.get(4), true);

    // A null category leaves all error categories in the result.
    if (errorCategory != null) {
      restriction.compareEquals(Message.ERRORCATEGORY_PROP.get(), errorCategory, true);
    }

    return getQPUsingGlobalCacheOnly(q);
  }

  @Override
  public QueryColumnBeanPath getPrimaryObjectBeanPath(int destinationID) {
    ILinkPropertyInfo primaryObjectColumn = PLDependencies.getMessagingHelper().getPrimaryObjectColumn(destinationID);
    if (primaryObjectColumn != null) {
      return new QueryColumnBeanPath(primaryObjectColumn);
    } else {
      return null;
    }
  }

  /**
   * A hook for subclasses to provide the name of the selected column.
   *
   * @param destinationID The destination ID.
   * @return A QueryColumnBeanPath containing the name of the selected column, or null if not configured for that
   *         destination.
   */
  protected abstract QueryColumnBeanPath getPrimaryObjectNameBeanPath(int destinationID);

  /**
   * Runs the aggregate select and reads at most one row. When no row comes back, null is returned.
   */
  private Integer getSendOrder(Query<Message> q, QueryColumnBeanPath sendOrderPath) {
    IQueryResult<? extends Message, QueryRow> processor = q.select(sendOrderPath);
    QueryRow row = processor.getAtMostOneRow();
    Integer sendOrder = null;
    if (row != null) {
      sendOrder = (Integer) row.getColumn(sendOrderPath.getFullPath());
    }
    return sendOrder;
  }

  //query for pending messages of the given destination that have no primary object set. Note that this query
  //also finds messages with no configured primary object type.

  private Query getPendingMessagesCrossPrimaryQuery(int destinationID) {
    Query q = new QueryImpl<Message>(Message.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();

    // Status value 1, the same value the per-primary pending query and
    // findFirstCrossPrimaryMessage use.
    restriction.compareEquals(Message.STATUS_PROP.get(), Integer.valueOf(1), false);

    ILinkPropertyInfo primaryColumn = PLDependencies.getMessagingHelper().getPrimaryObjectColumn(destinationID);
    if (primaryColumn != null) {
      // The null-primary filter, and the index hint that names the primary column, apply only when
      // the destination has a primary column. Otherwise every status-1 message of the destination
      // is returned.
      restriction.compareEquals(primaryColumn, null, false);
      addPrimaryObjectIndexHint(q, primaryColumn);
    }

    restriction.compareEquals(Message.DESTINATIONID_PROP.get(), StaticInt.get(destinationID), false);
    return q;
  }

  private IQueryBeanResult<Message> getProcessor(Query<Message> q) {
    IQueryBeanResult<Message> processor = q.getProcessor();

    // Set cache control before any other operations.
    processor.setCacheControl(BeanCacheControl.LOAD_USING_GLOBAL_CACHE_ONLY);

    // Rows are fetched in batches of CHUNK_SIZE.
    InternalMethods.asIQueryResultInternal(processor).setChunkingProcessor(new ResultSetChunkingProcessor(CHUNK_SIZE));
    // Ascending send order, so callers see messages in send sequence.
    processor.orderBy(Message.SENDORDER_PROP.get());

    return processor;
  }

  //query for finding pending messages when there is a configured primary object
  private Query<Message> getPendingPrimaryMessagesQuery(int destinationID) {

    // The assert fires only when assertions are enabled. findPendingPrimaryMessages and
    // getPendingMessagesQuery check for a null column before calling.
    ILinkPropertyInfo primaryObjectColumn = PLDependencies.getMessagingHelper().getPrimaryObjectColumn(destinationID);
    assert (primaryObjectColumn != null);

    IEntityType messageType = Message.TYPE.get();

    Query<Message> q2 = new QueryImpl<Message>(messageType);
    Restriction q2Restriction = q2.getPrimaryTableObject().getRestriction();
    q2Restriction.compareEquals(Message.STATUS_PROP.get(), StaticInt.get(1), false);
    q2Restriction.compare(PLDependencies.getMessagingHelper().getPrimaryObjectColumn(destinationID), Relop.NE_RELOP, null, false);
    q2Restriction.compareEquals(Message.DESTINATIONID_PROP.get(), StaticInt.get(destinationID), false);

    // When Message is a FrozenSetMember, messages that belong to a frozen set are left out by
    // requiring a null frozen-set link.
    if (TypeUtil.isNominallyOrStructurallyAssignable(FrozenSetMember.TYPE.get(), messageType)) {
      q2Restriction.compareEquals(FrozenSetMember.FROZENSET_DYNPROP.get(messageType), null, true);
    }

    // Correlated subquery over messages of the same destination whose primary column equals the
    // outer row's primary column.
    Query sendOrderQ = new QueryImpl<Message>(Message.TYPE.get());
    Restriction sendOrderRestriction = sendOrderQ.getPrimaryTableObject().getRestriction();
    sendOrderRestriction.compare(primaryObjectColumn,
        Relop.EQ_RELOP,
        q2.getPrimaryTableObject().getColumn(PLDependencies.getMessagingHelper().getPrimaryObjectColumn(destinationID)), true);
    sendOrderRestriction.compareEquals(Message.DESTINATIONID_PROP.get(), StaticInt.get(destinationID), false);

    // keep only the message with the lowest sendorder for each primary object.
    q2.getPrimaryTableObject().getRestriction().joinQueryAsSubselect(Message.SENDORDER_PROP.get(), new MinSQLFunction(Message.SENDORDER_PROP.get()), sendOrderQ);

    // When hints are enabled, both the outer query and the subquery get the same index hint.
    addPrimaryObjectIndexHint(q2, primaryObjectColumn);
    addPrimaryObjectIndexHint(sendOrderQ, primaryObjectColumn);
    // The no-unnest hint goes only on the subquery.
    addNoUnnestHint(sendOrderQ);

    return q2;
  }

  private void addPrimaryObjectIndexHint(Query q, ILinkPropertyInfo primaryObjectColumn) {
    // Hints are added only when the UseOracleHintsOnMessageQueries parameter is true. The index
    // hint lists destination, primary column, send order, status, creation time and id.
    if (PLConfigParameters.UseOracleHintsOnMessageQueries.getValue()) {
      OracleIndexQueryHint hint = new OracleIndexQueryHint(Message.DESTINATIONID_PROP.get(), primaryObjectColumn, Message.SENDORDER_PROP.get(),
          Message.STATUS_PROP.get(), Message.CREATIONTIME_PROP.get(), Message.ID_PROP.get());
      // The hint is bound to the public Query view of this query.
      hint.setQuery((gw.api.database.Query) gw.api.database.Query.fromRawQuery(q));
      q.addHint(hint);
    }
  }

  private void addNoUnnestHint(Query query) {
    if (PLConfigParameters.UseOracleHintsOnMessageQueries.getValue()) {
      query.addHint(new OracleNoUnnestQueryHint());
    }
  }

  //order messages in order of creation time.
  private void addOrderByCreateTime(IQueryBeanResult processor) {
    // Ascending creation time; used only by the pending-message finders.
    processor.orderBy(Message.CREATIONTIME_PROP.get());
  }

  /**
   * @param destinationID       The destinationID to search on.
   * @param primaryObjectId     The id of the primary object (for instance, a policy id) to search on.
   * @param statuses            The Message statuses to search for
   * @return the key of the single message meeting all of the search criteria, or null if none.
   */
  private Key getBlockingMessageForPrimaryObject(int destinationID, long primaryObjectId, Integer[] statuses) {
    // Chunks of one row, so checking whether a second key exists fetches as little as possible.
    final int CHUNK_SIZE = 1;

    Query<Message> q = new QueryImpl<Message>(Message.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();

    restriction.compareValueListWithInClause(Message.STATUS_PROP.get(), statuses);
    restriction.compareEquals(Message.DESTINATIONID_PROP.get(), StaticInt.get(destinationID), true);

    //NOTE: Primary Object restrictions *needs* to be IGNORED if no type has been found.
    IEntityType type = PLDependencies.getMessagingHelper().getPrimaryObjectType(destinationID);

    if (type != null) {
      ILinkPropertyInfo primaryColumn = PLDependencies.getMessagingHelper().getPrimaryObjectColumn(type);
      // -1 selects messages with no primary object; otherwise the key is built from the
      // destination's type and this id.
      if (primaryObjectId == -1) {
        restriction.compareEquals(primaryColumn, null, false);
      } else {
        restriction.compareEquals(primaryColumn, new Key(type, primaryObjectId), true);
      }
    }

    IQueryBeanResult<Message> processor = q.getProcessor();
    InternalMethods.asIQueryResultInternal(processor).setChunkingProcessor(new ResultSetChunkingProcessor(CHUNK_SIZE));
    // Only keys are iterated; beans are not loaded.
    Iterator<Key> iterator = processor.keyIterator();
    Key retval = iterator.hasNext() ? iterator.next() : null;
    // Zero matches give null and one gives its key. A second match throws IllegalStateException
    // naming the destination and primary object.
    if (iterator.hasNext()) {
      throw new IllegalStateException("There should only ever be one blocking message per destination and primary object: destId=" + destinationID + " primary objectId = " + primaryObjectId);
    }
    return retval;
  }

  private IQueryBeanResult getQPUsingGlobalCacheOnly(Query q) {
    IQueryBeanResult processor = q.getProcessor();
    // Shared by the id, all-instance and retryable-error finders; adds no ordering or chunking.
    processor.setCacheControl(BeanCacheControl.LOAD_USING_GLOBAL_CACHE_ONLY);
    return processor;
  }

}
