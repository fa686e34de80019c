package com.elnovio.pl.system.lease.impl;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.elnovio.pl.system.lease.LeaseId;

import entity.Lease;
import entity.LeaseHistory;

import gw.api.database.Query;
import gw.api.database.Relop;
import gw.pl.persistence.core.Bean;
import gw.pl.util.CollectionUtil;

import java.util.List;
import java.util.UUID;

/**
 * Some DB convenience methods.
 *
 */
public class DBHelper {

  /**
   * Add Lease comparison to a query.
   *
   * @param query   The query
   * @param leaseId The lease identifier
   */
  static <L extends Lease> Query<L> leaseCompareID(Query<L> query, LeaseId leaseId) {
    // The cast assumes the lease id wraps a UUID. Any other id type fails here with a
    // ClassCastException.
    return leaseCompareUUID(query, (UUID) leaseId.getId());
  }

  /**
   * Add Lease comparison to a query.
   *
   * @param query   The query
   * @param uniqueId The unique identifier of the lease
   */
  static <L extends Lease> Query<L> leaseCompareUUID(Query<L> query, UUID uniqueId) {
    // A UUID is stored as two 64-bit columns, so both halves must match. The property is resolved
    // against the query's own entity type, which lets one helper serve every Lease subtype.
    query.compare(Lease.UNIQUEIDLSB_DYNPROP.get(query.getEntityType()), Relop.Equals, uniqueId.getLeastSignificantBits());
    query.compare(Lease.UNIQUEIDMSB_DYNPROP.get(query.getEntityType()), Relop.Equals, uniqueId.getMostSignificantBits());
    return query;
  }

  /**
   * Add Lease History comparison to a query.
   *
   * @param query   The query
   * @param leaseId The lease identifier
   */
  static <H extends LeaseHistory> Query<H> leaseHistoryCompareID(Query<H> query, LeaseId leaseId) {
    return leaseHistoryCompareUUID(query, (UUID) leaseId.getId());
  }

  /**
   * Add Lease History comparison to a query.
   *
   * @param query   The query
   * @param uniqueId The unique identifier of the lease
   */
  static <H extends LeaseHistory> Query<H> leaseHistoryCompareUUID(Query<H> query, UUID uniqueId) {
    query.compare(LeaseHistory.UNIQUEIDLSB_DYNPROP.get(query.getEntityType()), Relop.Equals, uniqueId.getLeastSignificantBits());
    query.compare(LeaseHistory.UNIQUEIDMSB_DYNPROP.get(query.getEntityType()), Relop.Equals, uniqueId.getMostSignificantBits());
    return query;
  }

  /**
   * Transform each Bean of a query result into a T using a Guava transform function.
   *
   * @param queryResult the query result
   * @param transform the transform function
   * @return the transformed list
   */
  static <T, L extends Bean> List<T> resultAsTransformedList(
          Iterable<L> queryResult,
          Function<L, T> transform) {
    List<L> resultAsList = CollectionUtil.buildListFromIterator(queryResult.iterator());
    // Guava's Lists.transform returns a lazy view: the function runs again on every read, not once
    // per row. The rows are copied into a list first, so the query result is iterated only once.
    return Lists.transform(resultAsList, transform);
  }

}
