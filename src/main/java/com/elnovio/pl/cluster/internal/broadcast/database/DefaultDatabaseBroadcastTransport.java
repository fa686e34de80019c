/*
 * Keeps a broadcast transport's message batches in the BroadcastBatch database table. start
 * records the startup time and launches the base class threads. writeBatch stores one serialized
 * batch per call and then gives it a sequence number. readBatches fetches newer rows in sequence
 * order, grouped by sending server. _lastBatchId is the cursor shared by successive reads, and
 * deleteOldBatches prunes rows by insertion time.
 */
package com.elnovio.pl.cluster.internal.broadcast.database;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.lang.Blob;
import entity.BroadcastBatch;
import entity.Sequence;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.ExceptionUtil;
import gw.plugin.cluster.ClusterBroadcastTransportCallback;
import gw.plugin.cluster.TransportUtils;
import gw.transaction.Transaction;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class DefaultDatabaseBroadcastTransport extends DatabaseBroadcastTransportBase {
  private static final String BROADCAST_BATCH = "BroadcastBatch";
  /**
   * Set by start; the first read takes only batches inserted at or after this time, so rows left
   * from before this server started are not replayed.
   */
  protected long _startupTime;
  /**
   * Highest sequence number read so far, or -1 until a read returns at least one batch.
   */
  private long _lastBatchId = -1L;

  public DefaultDatabaseBroadcastTransport(final UUID uuid, final String serverId, final ClusterBroadcastTransportCallback callback, final Map<String, Object> params) {
    // The database transport serves one cluster per database, so it needs no cluster id, and its
    // statistics carry no configuration name.
    super("DefaultDatabaseBroadcastTransport", null, uuid, serverId, callback, params, null);
  }

  @Override
  public String start() throws IOException {
    // Must be set before the threads start, because the reader's first query depends on it.
    _startupTime = currentTime();

    return startAllThreads();
  }

  @Override
  protected int deleteOldBatches(final long cutoffTime) {
    Query<BroadcastBatch> obsoleteBatches = Queries.createQuery(BroadcastBatch.TYPE.get());
    // Rows strictly older than the cutoff match, so a batch inserted exactly at the cutoff
    // survives; the count returned is whatever the delete builder's execute reports.
    obsoleteBatches.compare(BroadcastBatch.TIMEINSERTED_PROP.get(), Relop.LessThan, new Date(cutoffTime));

    return TransportUtils.newDeleteBuilder(obsoleteBatches, false).execute();
  }

  @Override
  protected void setupDatabaseIfRequired() {}

  @Override
  protected long currentTime() {
    return TransportUtils.currentTime();
  }

  @Override
  protected int writeBatch(final LinkedList<byte[]> messages) throws Exception {
    // All queued messages become one blob, so one row holds the whole batch.
    final byte[] data = toBytes(messages);
    final Blob batchBlob = new Blob(data);
    final AtomicReference<BroadcastBatch> batchRef = new AtomicReference<BroadcastBatch>(null);

    // The batch is committed first with no sequence number; the reader's first query skips rows
    // whose sequence number is still unset.
    TransportUtils.executeInSystemTransaction(new Transaction.BlockRunnable() {
          @Override
          public void run(final Bundle bundle) {
            BroadcastBatch batch = (BroadcastBatch) bundle.newBeanInstance(BroadcastBatch.TYPE.get());
            batch.setTimeInserted(new Date(currentTime()));
            batch.setServerId(_serverId);
            batch.setMessages(batchBlob);
            batchRef.set(batch);
          }
        }
    );

    // In a second step the next number of the BroadcastBatch sequence is given to the row by
    // adding it to the sequence handler's bundle. Later reads compare sequence numbers, so a row
    // that never gets one is not picked up by the query that compares sequence numbers.
    TransportUtils.nextSequence(0, BROADCAST_BATCH,
        new TransportUtils.NextSequenceHandler() {
          @Override
          public void handle(Sequence sequence, Bundle bundle) {
            final Long sequenceNumber = sequence.getSequenceNumber();
            bundle.add(batchRef.get()).setSeqNo(new BigDecimal(sequenceNumber));
          }
        }
    );

    // The writer thread adds the returned size to the statistics' bytes written to the database.
    return data.length;
  }

  @Override
  protected Map<String, List<byte[]>> readBatches() throws Exception {
    final Map<String, List<byte[]>> result = new HashMap<String, List<byte[]>>();

    TransportUtils.executeInSystemTransaction(new Transaction.BlockRunnable() {
      @Override
      public void run(final Bundle bundle) {
        try {
          // If the first read finds nothing, readResult returns -1, the cursor stays unset and the
          // next call repeats this startup-time query.
          if (_lastBatchId == -1L) {
            Query<BroadcastBatch> query = Queries.createQuery(BroadcastBatch.TYPE.get());
            query.compare(BroadcastBatch.TIMEINSERTED_PROP.get(), Relop.GreaterThanOrEquals, new Date(_startupTime));
            query.compare(BroadcastBatch.SEQNO_PROP.get(), Relop.NotEquals, null);

            _lastBatchId = readResult(query, result);
          } else {
            Query<BroadcastBatch> query = Queries.createQuery(BroadcastBatch.TYPE.get());
            query.compare(BroadcastBatch.SEQNO_PROP.get(), Relop.GreaterThan, new BigDecimal(_lastBatchId));

            final long lastId = readResult(query, result);

            // Guards the cursor so it only moves forward; an empty result returns -1 and leaves it
            // unchanged.
            if (lastId > _lastBatchId) {
              _lastBatchId = lastId;
            }
          }
        } catch (IOException ex) {
          // BlockRunnable.run cannot throw IOException, so a failure decoding a blob is rethrown
          // unchecked and ends the transaction block.
          ExceptionUtil.throwUnchecked(ex);
        }
      }
    });

    return result;
  }

  private long readResult(Query<BroadcastBatch> query, Map<String, List<byte[]>> result) throws IOException {
    final IQueryBeanResult<BroadcastBatch> select = query.select();
    // Skips the global bean cache so rows written by other servers are read from the database.
    select.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);

    // Ascending sequence order keeps each sender's messages in write order, and makes the last row
    // seen the highest number. Example: rows 5 (server A), 6 (B), 7 (A) give {A: batch 5 then
    // batch 7, B: batch 6}, and the method returns 7.
    final IQueryResult<BroadcastBatch, BroadcastBatch> rs = select.orderBy(BroadcastBatch.SEQNO_PROP.get());

    BigDecimal lastId = null;

    for (Iterator i = rs.iterator(); i.hasNext(); ) {
      final BroadcastBatch batch = (BroadcastBatch) i.next();
      lastId = batch.getSeqNo();
      String serverId = batch.getServerId();
      Blob blob = batch.getMessages();

      List<byte[]> messages = result.get(serverId);
      if (messages == null) {
        messages = new LinkedList<byte[]>();
        result.put(serverId, messages);
      }

      messages.addAll(fromBytes(blob.toInputStream()));
    }

    return (lastId == null) ? -1 : lastId.longValue();
  }
}
