/*
 * Builds and runs database queries over the message and message history tables for the dispatch
 * layer. The queries filter by destination, status, sender reference, send order and a primary
 * object column. Subclasses supply that column through getMessagePrimaryObjectColumn. When it is
 * null, the methods that need it return empty processors, empty arrays or null, and pending
 * lookups use only the cross-primary query. Pending messages split into those without a primary
 * object and, for each primary object, the one with the lowest send order; a union combines the
 * two. Bean results mostly load through the global cache only, and message lists are chunked and
 * ordered by send order.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.system.database.CountSQLFunction;
import com.elnovio.commons.system.database.MaxSQLFunction;
import com.elnovio.commons.system.database.MinSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.commons.util.Relop;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.database.impl.UnionQuery;
import com.elnovio.pl.system.integration.messaging.MessageStatus;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.MessageHistoryBase;
import com.elnovio.pl.system.messaging.tl.ErrorCategory;
import com.elnovio.pl.system.query.Finder;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.util.concurrent.LazyVar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Finds messages in the db Message table.
 */
public abstract class MessageFinderDB extends Finder implements MessageFinder {
  /**
   * Lazily built column paths shared by the send order and sender reference queries.
   */
  private static class Constants {
    /**
     * Wraps send order in a MAX SQL function so the select yields one row holding the highest send
     * order, which getSendOrder reads back by this path's full path.
     */
    private final QueryColumnBeanPath MAX_SENDORDER_PATH = new QueryColumnBeanPath(new MaxSQLFunction(MessageBase.SENDORDER_PROP.get()), MessageBase.SENDORDER_PROP.get());
    private final QueryColumnBeanPath ID_PATH = new QueryColumnBeanPath(MessageBase.ID_PROP.get());
    /**
     * Single-element array handed to select so the sender reference lookup fetches only the id
     * column.
     */
    private final QueryColumnBeanPath[] ID_PATH_ARRAY = {ID_PATH};
  }

  /**
   * Builds the Constants holder on the first get() call rather than when the finder is
   * constructed.
   */
  private final LazyVar<Constants> _constants = new LazyVar<Constants>() {
    @Override
    protected Constants init() {
      return new Constants();
    }
  };

  /**
   * Row count per chunk that getProcessor passes to ResultSetChunkingProcessor for possibly large
   * message lists.
   */
  private static final int CHUNK_SIZE = 100000;

  @Override
  public MessageBase findById(Key id) {
    // The id property is looked up from the key's own entity type, so the key's type selects the
    // dynamic id property.
    return super.<MessageBase>baseFindById(id, Keyable.ID_DYNPROP.get(id.getType()));
  }

  @Override
  public IQueryBeanResult findByIdList(Key[] ids) {
    //noinspection rawtypes
    Query q = new QueryImpl(MessageBase.TYPE.get());
    // Restricts to the given ids with an IN clause; no ordering is set on the result.
    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(MessageBase.ID_PROP.get(), ids);
    return getQPUsingGlobalCacheOnly(q);
  }

  public IQueryBeanResult findAllInstances() {
    //noinspection rawtypes
    Query q = new QueryImpl(MessageBase.TYPE.get());
    return getQPUsingGlobalCacheOnly(q);
  }

  @Override
  public Integer findLastMessageSendOrder() {
    //noinspection rawtypes
    Query q = new QueryImpl(MessageBase.TYPE.get());
    // No restriction, so the max is taken over the whole table; getSendOrder returns null when no
    // row comes back.
    return getSendOrder(q, _constants.get().MAX_SENDORDER_PATH);
  }

  @Override
  public Integer findLastMessageSendOrder(Key primaryObjectId) {
    //noinspection rawtypes
    Query q = new QueryImpl(MessageBase.TYPE.get());
    // A null key leaves the query unfiltered and gives the table-wide max; a key value of -1
    // matches messages whose primary object column is null.
    addPrimaryObjectColumnRestriction(q, primaryObjectId == null ? null : StaticInt.get(primaryObjectId.getValue()));
    return getSendOrder(q, _constants.get().MAX_SENDORDER_PATH);
  }

  @Override
  public IQueryBeanResult findPendingMessages(int destinationId) {
    //noinspection rawtypes
    Query q = getPendingMessagesQuery(destinationId);
    //noinspection rawtypes
    IQueryBeanResult processor = q.getProcessor();
    // Ordering is set on the processor after any union is built, so both branches come back in one
    // creation-time order.
    addOrderByCreateTime(processor);
    processor.setCacheControl(BeanCacheControl.LOAD_USING_GLOBAL_CACHE_ONLY);
    return processor;
  }

  @SuppressWarnings("unchecked")
  public Query getPendingMessagesQuery(int destinationId) {
    //noinspection rawtypes
    Query q = getPendingMessagesCrossPrimaryQuery(destinationId);
    // Without a primary object column the cross-primary query adds no primary object filter and
    // already covers every pending message, so no union is needed.
    if (this.getMessagePrimaryObjectColumn() == null) {
      return q;
    }

    //noinspection rawtypes
    Query q2 = getPendingPrimaryMessagesQuery(destinationId);
    // Example: pending message A has no primary object; B and C share one, with send orders 5 and
    // 7. The union returns A and B, and C waits behind B.
    q = new UnionQuery(q, q2);
    return q;
  }

  @Override
  public IQueryBeanResult findPendingCrossPrimaryMessages(int destinationId) {
    //noinspection rawtypes
    Query q = getPendingMessagesCrossPrimaryQuery(destinationId);
    //noinspection rawtypes
    IQueryBeanResult processor = q.getProcessor();
    addOrderByCreateTime(processor);
    return processor;
  }

  @Override
  public IQueryBeanResult findPendingPrimaryMessages(int destinationId) {
    // Returns an empty processor instead of building a query, because
    // getPendingPrimaryMessagesQuery asserts that the column exists.
    if (this.getMessagePrimaryObjectColumn() == null) {
      //noinspection rawtypes
      return new EmptyQueryProcessor(MessageBase.TYPE.get());
    } else {
      //noinspection rawtypes
      Query query = getPendingPrimaryMessagesQuery(destinationId);
      //noinspection rawtypes
      IQueryBeanResult processor = query.getProcessor();
      addOrderByCreateTime(processor);
      return processor;
    }
  }

  @Override
  public Key getBlockingMessageForPrimaryObject(int destinationId, int primaryObjectId) {
    // Delegates with the MessageStatus.BLOCKING_STATES set; the helper throws
    // IllegalStateException if more than one message matches.
    return getBlockingMessageForPrimaryObject(destinationId, primaryObjectId, MessageStatus.BLOCKING_STATES);
  }

  @Override
  public Key getRetryableMessageForPrimaryObject(int destinationId, int primaryObjectId) {
    return getBlockingMessageForPrimaryObject(destinationId, primaryObjectId, MessageStatus.RETRYABLE_STATES);
  }

  @Override
  public Key getRetryableErrorMessageForPrimaryObject(int destinationId, int primaryObjectId) {
    // Same lookup limited to status value 4, the value findRetryableErrorMessages also filters on.
    return getBlockingMessageForPrimaryObject(destinationId, primaryObjectId, new Integer[]{4});
  }

  @Override
  public IQueryBeanResult<MessageBase> findMessagesForPrimaryObject(Integer destId, int primaryObjectId) {
    //noinspection rawtypes
    Query<MessageBase> q = new QueryImpl<MessageBase>((IEntityType) MessageBase.TYPE.get());

    Restriction restriction = q.getPrimaryTableObject().getRestriction();
    // A null destination id searches across all destinations.
    if (destId != null) {
      addDestinationRestriction(restriction, destId);
    }
    // A primaryObjectId of 0 becomes null and adds no primary object filter, while -1 matches
    // messages whose primary object column is null.
    addPrimaryObjectColumnRestriction(q, primaryObjectId == 0 ? null : primaryObjectId);
    return getProcessor(q);
  }

  @SuppressWarnings("unchecked")
  @Override
  public IQueryBeanResult<MessageBase> findPendingMessagesForPrimaryObjects(int destId, Integer[] sooKeyValues) {
    // Starts from the per-primary pending query and narrows it with an IN clause to the given
    // primary object keys, so each listed object yields its lowest send order pending message.
    Query<MessageBase> q = getPendingPrimaryMessagesQuery(destId);
    Restriction restriction = q.getPrimaryTableObject().getRestriction();

    restriction.compareValueListWithInClause(getMessagePrimaryProperty(), sooKeyValues);
    return getProcessor(q);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Integer[] getIDsForPrimaryObjectWithMessages(int destId) {
    if (this.getMessagePrimaryObjectColumn()== null) {
      return new Integer[0];
    }
    Query q = new QueryImpl(MessageBase.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();
    addDestinationRestriction(restriction, destId);
    // Excludes rows with no primary object, and the distinct setting leaves one row per primary
    // object.
    restriction.compare(getMessagePrimaryProperty(), Relop.NE_RELOP, null, true);
    q.setDistinct(true);
    IQueryResult<? extends MessageBase, QueryRow> processor = q.select(this.getMessagePrimaryObjectColumn());
    List<Integer> primaryObjects = new ArrayList<Integer>();
    for (QueryRow row : processor) {
      // Each row's column is read by the column's full path and cast to Key, and its int value
      // goes into the result array.
      primaryObjects.add(((Key) row.getColumn(this.getMessagePrimaryObjectColumn().getFullPath())).getValue());
    }
    return primaryObjects.toArray(new Integer[primaryObjects.size()]);
  }

  @Override
  public boolean hasPendingMessages(int destID) {
    IQueryBeanResult qp = findPendingCrossPrimaryMessages(destID);
    IQueryBeanResult qp2 = findPendingPrimaryMessages(destID);
    // Runs the cross-primary and per-primary queries separately and reports true if either is
    // non-empty.
    return !qp.isEmpty() || !qp2.isEmpty();
  }

  @Override
  public IQueryResult<? extends MessageBase, QueryRow> getMessageCountsForDestination(int destId) {
    // Passing null skips the primary object filter, giving status counts for the whole
    // destination.
    return getMessageCountsForDestinationAndPrimaryObject(destId, null);
  }

  @Override
  public IQueryResult<? extends MessageBase, QueryRow> getMessageCountsForPrimaryObjects(int destId) {
    if (this.getMessagePrimaryObjectColumn() == null ) {
      //noinspection rawtypes
      return new EmptyQueryProcessor(MessageBase.TYPE.get());
    } else {
      //noinspection rawtypes
      Query q = new QueryImpl(MessageBase.TYPE.get());
      addDestinationRestriction(q, destId);
      // Only messages that have a primary object are counted.
      q.getPrimaryTableObject().getRestriction().compare(getMessagePrimaryProperty(), Relop.NE_RELOP, null, false);
      QueryColumnBeanPath countStatusColumn = new QueryColumnBeanPath(new CountSQLFunction(MessageBase.STATUS_PROP.get()), MessageBase.STATUS_PROP.get());
      QueryColumnBeanPath statusColumn = new QueryColumnBeanPath(MessageBase.STATUS_PROP.get());
      QueryColumnBeanPath primaryObjectColumn = new QueryColumnBeanPath(getMessagePrimaryProperty());
      // The SOO id path comes from a hook that returns null unless a subclass overrides it, and it
      // is passed to select as it is.
      QueryColumnBeanPath sooValue = getSOOIdValueBeanPath();
      @SuppressWarnings("unchecked")
      IQueryResult<? extends MessageBase, QueryRow> qp = q.select(primaryObjectColumn, sooValue, statusColumn, countStatusColumn);

      return qp;
    }
  }

  /**
   * Overload that pulls the query's primary table restriction before delegating.
   */
  private void addDestinationRestriction(Query q, int destId) {
    addDestinationRestriction(q.getPrimaryTableObject().getRestriction(), destId);
  }

  private void addDestinationRestriction(Restriction restriction, int destId) {
    // Every destination filter goes through here, comparing the destination id property with the
    // boxed destId.
    restriction.compareEquals(MessageBase.DESTINATIONID_PROP.get(), StaticInt.get(destId), true);
  }

  @Override
  public IQueryResult<? extends MessageBase, QueryRow>  getInfoForPrimaryObjects(int destId) {
    if (this.getMessagePrimaryObjectColumn() == null ) {
      //noinspection rawtypes
      return new EmptyQueryProcessor(MessageBase.TYPE.get());
    } else {
      //noinspection rawtypes
      Query q = new QueryImpl(MessageBase.TYPE.get());
      addDestinationRestriction(q, destId);
      q.getPrimaryTableObject().getRestriction().compare(getMessagePrimaryProperty(), Relop.NE_RELOP, null, false);
      // Only messages with a send time are included, so each row carries a primary object, its
      // error description and its send time.
      q.getPrimaryTableObject().getRestriction().compare(MessageBase.SENDTIME_PROP.get(), Relop.NE_RELOP, null, false);
      QueryColumnBeanPath errorMessageColumn = new QueryColumnBeanPath(MessageBase.ERRORDESCRIPTION_PROP.get());
      QueryColumnBeanPath primaryObjectColumn = new QueryColumnBeanPath(getMessagePrimaryProperty());
      QueryColumnBeanPath sendTimecolumn = new QueryColumnBeanPath(MessageBase.SENDTIME_PROP.get());
      @SuppressWarnings("unchecked")
      IQueryResult<? extends MessageBase, QueryRow> qp = q.select(primaryObjectColumn, errorMessageColumn, sendTimecolumn);
      return qp;
    }
  }

  @Override
  public Key getPrimaryObjectKey(Key messageId) {
    // Returns null without querying when messages have no primary object column.
    if (this.getMessagePrimaryObjectColumn()==null) {
      return null;
    }
    @SuppressWarnings("unchecked")
    Query<MessageBase> q = new QueryImpl<MessageBase>((IEntityType) MessageBase.TYPE.get());

    q.getPrimaryTableObject().getRestriction().compareEquals(MessageBase.ID_PROP.get(), messageId, true);
    IQueryResult<? extends MessageBase, QueryRow> qp = q.select(this.getMessagePrimaryObjectColumn());
    // getOnlyResult returns the single row for this message id; when there is no row the method
    // returns null.
    QueryRow row = qp.getOnlyResult();
    return row == null ? null : (Key) row.getColumn(0);
  }
  @Override
  public IQueryResult<? extends MessageBase, QueryRow> getMessageCountsForDestinationAndPrimaryObject(int destId, Integer sooKey) {
    //noinspection rawtypes
    Query q = new QueryImpl(MessageBase.TYPE.get());
    addDestinationRestriction(q, destId);
    // A null sooKey skips the filter, and -1 matches messages whose primary object is null.
    addPrimaryObjectColumnRestriction(q, sooKey);
    QueryColumnBeanPath countStatusColumn = new QueryColumnBeanPath(new CountSQLFunction(MessageBase.STATUS_PROP.get()), MessageBase.STATUS_PROP.get());
    @SuppressWarnings("unchecked")
    IQueryResult<? extends MessageBase, QueryRow> qp = q.select(new QueryColumnBeanPath(MessageBase.STATUS_PROP.get()), countStatusColumn);
    return qp;
  }

  @Override
  public MessageHistoryBase getMessageHistory(int messageId) {
    //noinspection unchecked
    Query<MessageHistoryBase> q = new QueryImpl<MessageHistoryBase>((IEntityType) MessageHistoryBase.TYPE.get());

    // Looks up history by original message id; getOnlyResult expects at most one history row.
    q.getPrimaryTableObject().getRestriction().compareEquals(MessageHistoryBase.ORIGMSGID_PROP.get(), messageId, true);

    return q.getProcessor().getOnlyResult();
  }

  @Override
  public MessageHistoryBase findMessageHistoryBySenderRefId(String senderRefID, int destinationId) {
    @SuppressWarnings("unchecked")
    Query<MessageHistoryBase> q = new QueryImpl<MessageHistoryBase>((IEntityType) MessageHistoryBase.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(MessageHistoryBase.SENDERREFID_PROP.get(), senderRefID, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(MessageHistoryBase.DESTINATIONID_PROP.get(), destinationId, true);

    @SuppressWarnings("unchecked")
    IQueryBeanResult<MessageHistoryBase> qp = q.getProcessor();
    qp.setCacheControl(BeanCacheControl.LOAD_USING_GLOBAL_CACHE_ONLY);
    // Several history rows can share a sender reference and destination, and descending send order
    // makes getFirstResult return the one with the highest send order.
    qp.orderByDescending(MessageHistoryBase.SENDORDER_PROP.get());
    return qp.getFirstResult();
  }

  @Override
  public Key findMessageIDBySenderRefID(String senderRefID, int destId, boolean unique) throws MultipleMatchesException {
    //noinspection rawtypes
    Query q = new QueryImpl(MessageBase.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(MessageBase.SENDERREFID_PROP.get(), senderRefID, true);
    // -1 means any destination; MessageFinderPluginImpl passes it from its one-argument overload.
    if (destId != -1) {
      addDestinationRestriction(q, destId);
    }
    @SuppressWarnings("unchecked")
    IQueryResult<? extends MessageBase, QueryRow> processor = q.select(_constants.get().ID_PATH_ARRAY);
    // Descending send order makes the non-unique path return the match with the highest send
    // order.
    processor.orderByDescending(MessageBase.SENDORDER_PROP.get());
    QueryRow row;
    // With unique set, getOnlyResult is used, and that is where the declared
    // MultipleMatchesException comes from when several rows match.
    if (unique) {
      row = processor.getOnlyResult();
    } else {
      row = processor.getFirstResult();
    }
    // The id is read back by the same constant path used in the select.
    return row == null ? null : (Key) row.getColumn(_constants.get().ID_PATH.getFullPath());
  }

  @Override
  public MessageBase findMessageBySenderRefID(String senderRefID) {
    @SuppressWarnings("unchecked")
    Query<MessageBase> q = new QueryImpl<MessageBase>((IEntityType) MessageBase.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(MessageBase.SENDERREFID_PROP.get(), senderRefID, true);
    @SuppressWarnings("unchecked")
    IQueryBeanResult<MessageBase> processor = q.getProcessor();
    processor.setCacheControl(BeanCacheControl.LOAD_USING_GLOBAL_CACHE_ONLY);
    // There is no destination filter here, so among matches across all destinations the highest
    // send order wins.
    processor.orderByDescending(MessageBase.SENDORDER_PROP.get());
    return processor.getFirstResult();
  }

  @Override
  public IQueryBeanResult findRetryableErrorMessages(int destinationID, int retryLimit) {
    //noinspection rawtypes
    Query q = new QueryImpl(MessageBase.TYPE.get());
    addDestinationRestriction(q, destinationID);
    q.getPrimaryTableObject().getRestriction().compareEquals(MessageBase.STATUS_PROP.get(), StaticInt.get(4), true);
    // A retryLimit of 0 or less turns off the retry count filter; for example, retryLimit 3 keeps
    // messages with retry counts 0 to 2.
    if (retryLimit > 0) {
      q.getPrimaryTableObject().getRestriction().compare(MessageBase.RETRYCOUNT_PROP.get(), Relop.LT_RELOP, retryLimit, true);
    }
    return getQPUsingGlobalCacheOnly(q);
  }

  @Override
  public IQueryBeanResult findRetryableErrorMessages(int destinationId, ErrorCategory category) {
    //noinspection rawtypes
    Query q = new QueryImpl(MessageBase.TYPE.get());
    addDestinationRestriction(q, destinationId);
    q.getPrimaryTableObject().getRestriction().compareEquals(MessageBase.STATUS_PROP.get(), StaticInt.get(4), true);
    // A null category matches every error category.
    if (category != null) {
      q.getPrimaryTableObject().getRestriction().compareEquals(MessageBase.ERRORCATEGORY_PROP.get(), category, true);
    }
    return getQPUsingGlobalCacheOnly(q);
  }

  /**
   * Subclasses supply the message column that links to a primary object, or null when messages
   * have none; many methods here branch on that null.
   */
  @Override
  public abstract QueryColumnBeanPath getMessagePrimaryObjectColumn();

  /**
   * @return the bean path for the primary object's id value; null by default.
   */
  protected QueryColumnBeanPath getSOOIdValueBeanPath() { return null; }

  private void addPrimaryObjectColumnRestriction(Query q, Integer sooKey) {
    // Does nothing when there is no column or no key; otherwise it builds a Key of the property's
    // entity type from the int.
    if (this.getMessagePrimaryObjectColumn() != null && sooKey != null) {
      IEntityPropertyInfo primaryProperty = getMessagePrimaryProperty();
      // -1 is the sentinel for messages without a primary object and is matched as a null
      // comparison.
      if (sooKey == -1) {
        q.getPrimaryTableObject().getRestriction().compareEquals(primaryProperty, null, false);
      } else {
        q.getPrimaryTableObject().getRestriction().compareEquals(primaryProperty, new Key((IEntityType) primaryProperty.getFeatureType(), sooKey), true);
      }
    }
  }

  private IEntityPropertyInfo getMessagePrimaryProperty() {
    // Reduces the column path to its leaf entity property, which restrictions and Key construction
    // need.
    return (IEntityPropertyInfo) this.getMessagePrimaryObjectColumn().getLeafProperty();
  }

  private Integer getSendOrder(Query q, QueryColumnBeanPath sendOrderPath) {
    @SuppressWarnings("unchecked")
    IQueryResult<? extends MessageBase, QueryRow> processor = q.select(sendOrderPath);
    // The aggregate select is read with getOnlyResult; if no row comes back the method returns
    // null.
    QueryRow row = processor.getOnlyResult();
    Integer sendOrder = null;
    if (row != null) {
      sendOrder = (Integer) row.getColumn(sendOrderPath.getFullPath());
    }
    return sendOrder;
  }


    /**
     * Gets the pending messages, cross primary message
     * @return a Query for the pending messages
     * @param destinationId
     */
  private Query getPendingMessagesCrossPrimaryQuery(int destinationId) {

    //noinspection rawtypes
    Query q = new QueryImpl(MessageBase.TYPE.get());
    Restriction qRestriction = q.getPrimaryTableObject().getRestriction();
    // Status value 1 is the value that both pending queries select on.
    qRestriction.compareEquals(MessageBase.STATUS_PROP.get(), StaticInt.get(1), true);
    if (this.getMessagePrimaryObjectColumn() != null) {
      IEntityPropertyInfo propertyInfo = getMessagePrimaryProperty();
      // Keeps only messages without a primary object, so these rows do not overlap with the
      // per-primary query.
      qRestriction.compareEquals(propertyInfo, null, false);
    } //else the message's primary object column is an null column so it's fine.
    addDestinationRestriction(q, destinationId);
    return q;
  }

  private IQueryBeanResult<MessageBase> getProcessor(Query<MessageBase> q) {
    @SuppressWarnings("unchecked")
    IQueryBeanResult<MessageBase> processor = q.getProcessor();
    processor.setCacheControl(BeanCacheControl.LOAD_USING_GLOBAL_CACHE_ONLY);
    // Reads results in CHUNK_SIZE pieces ordered by send order.
    processor.setChunkingProcessor(new ResultSetChunkingProcessor(CHUNK_SIZE));
    processor.orderBy(MessageBase.SENDORDER_PROP.get());
    return processor;
  }

  /**
   * q2 is the query to find the single pending message per primary for the destination.
   * @param destinationId
   * @return the query for a pending message on an primary object, if more than one, the one with the lowest SOO.
   */
  private Query<MessageBase> getPendingPrimaryMessagesQuery(int destinationId) {
    // Callers check the column for null before calling; this assert only fires when assertions are
    // enabled.
    assert this.getMessagePrimaryObjectColumn() != null;
    IEntityPropertyInfo propertyInfo = getMessagePrimaryProperty();

    Query<MessageBase> q2 = new QueryImpl<MessageBase>((IEntityType) MessageBase.TYPE.get());
    Restriction q2Restriction = q2.getPrimaryTableObject().getRestriction();

    q2Restriction.compareEquals(MessageBase.STATUS_PROP.get(), StaticInt.get(1), true);
    q2Restriction.compare(propertyInfo, Relop.NE_RELOP, null, false);
    addDestinationRestriction(q2Restriction, destinationId);

    //noinspection rawtypes
    Query sendOrderQ = new QueryImpl(MessageBase.TYPE.get());
    Restriction sendOrderRestriction = sendOrderQ.getPrimaryTableObject().getRestriction();
    // Correlates the subselect on the outer row's primary object, so the minimum is taken per
    // primary object within the same destination.
    sendOrderRestriction.compare(propertyInfo, Relop.EQ_RELOP, q2.getPrimaryTableObject().getColumn(propertyInfo), true);
    addDestinationRestriction(sendOrderRestriction, destinationId);
    // Keeps outer rows whose send order equals the subselect's minimum. The subselect has no
    // status filter, so if a primary object's lowest send order message is not in status 1, that
    // object yields no row.
    q2.getPrimaryTableObject().getRestriction().joinQueryAsSubselect(MessageBase.SENDORDER_PROP.get(), new MinSQLFunction(MessageBase.SENDORDER_PROP.get()), sendOrderQ);

    return q2;
  }

  private void addOrderByCreateTime(IQueryBeanResult processor) {
    processor.orderBy(MessageBase.CREATIONTIME_PROP.get());
  }

  private Key getBlockingMessageForPrimaryObject(int destinationId, int primaryObjectId, Integer[] states) {
    //noinspection rawtypes
    Query q = new QueryImpl(MessageBase.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();
    // Filters on the given status set with an IN clause, then by destination and primary object.
    restriction.compareValueListWithInClause(MessageBase.STATUS_PROP.get(), states);
    addDestinationRestriction(restriction, destinationId);
    // The int is boxed here; a primaryObjectId of -1 matches messages whose primary object is
    // null.
    addPrimaryObjectColumnRestriction(q, primaryObjectId);
    @SuppressWarnings("unchecked")
    IQueryBeanResult processor = q.getProcessor();
    // A chunk size of 1 fits this read of at most two keys: the match and a check for a second
    // one.
    processor.setChunkingProcessor(new ResultSetChunkingProcessor(1));
    Iterator<Key> iterator = processor.keyIterator();

    Key retval = iterator.hasNext() ? iterator.next() : null;

    // A second key means duplicates, and this case throws IllegalStateException with both ids
    // instead of returning either key.
    if (iterator.hasNext()) {
      // Big Problem: There should only ever be one blocking message per destination and primary object
      throw new IllegalStateException("There should only ever be one blocking message per destination and primary object: " +
          "destId=" + destinationId + " primary objectId = " + primaryObjectId);
    }
    return retval;
  }

  private IQueryBeanResult getQPUsingGlobalCacheOnly(Query q) {
    IQueryBeanResult processor = q.getProcessor();
    // Shared by several finders so that their bean results load through the global cache only.
    processor.setCacheControl(BeanCacheControl.LOAD_USING_GLOBAL_CACHE_ONLY);
    return processor;
  }

}
