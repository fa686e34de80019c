package com.elnovio.pl.system.cluster;

import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.ClusterMemberData;

import gw.api.database.DBFunction;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.InOperation;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;

import java.math.BigDecimal;
import java.util.List;

/**
 * A finder for {@link entity.ClusterMemberData} entities
 */
public class ClusterMemberDataFinder {
  public ClusterMemberDataFinder() {}

  /**
   * Returns a list of Cluster Members (running servers) that are OK based on last timestamp, using the
   * channel's stale member data timeout.
   */
  public List<ClusterMemberData> findActiveMembers() {
    // Uses the channel's stale-data timeout as the allowed time difference.
    long timeout = ServerDependencies.getClusterChannel().getStaleClusterMemberDataTimeout();
    return findActiveMembers(timeout);
  }

    /**
     * Returns a list of Cluster Members (running servers) that are OK based on last timestamp.
     * The query will set constraints on the current system time to be in a timeDiff difference from the lastUpdate property.
     */
  public List<ClusterMemberData> findActiveMembers(long timeDiff) {
    // Members are kept if their lastUpdate lies within timeDiff on either side of now. For
    // example, now = 1,000,000 and timeDiff = 60,000 keeps lastUpdate from 940,000 to 1,060,000.
    // The upper bound also drops timestamps too far in the future.
    long curTime = InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemTimeMillis();
    Query<ClusterMemberData> members = Queries.createQuery(ClusterMemberData.TYPE.get());
    // Rows whose connection has stopped are excluded whatever their timestamp.
    members.compare(ClusterMemberData.CONNECTIONSTOPPED_PROP.get(), Relop.Equals, null);
    members.compare(ClusterMemberData.LASTUPDATE_PROP.get(), Relop.GreaterThanOrEquals, BigDecimal.valueOf(curTime - timeDiff));
    members.compare(ClusterMemberData.LASTUPDATE_PROP.get(), Relop.LessThanOrEquals, BigDecimal.valueOf(curTime + timeDiff));
    IQueryResult<ClusterMemberData, ClusterMemberData> recs = members.select();
    // Highest ID first.
    recs.orderByDescending(ClusterMemberData.ID_PROP.get());
    return CollectionUtil.buildListFromIterator(recs.iterator());
  }

  /**
   * Returns a list of Cluster Members (running servers) whose connection has not been stopped.
   */
  public List<ClusterMemberData> findNotStoppedMembers() {
    IQueryResult<ClusterMemberData, ClusterMemberData> recs = Queries.<ClusterMemberData>createQuery(ClusterMemberData.TYPE.get())
        .compare(ClusterMemberData.CONNECTIONSTOPPED_PROP.get(), Relop.Equals, null)
        .select().orderBy(ClusterMemberData.ID_PROP.get());

    return CollectionUtil.buildListFromIterator(recs.iterator());
  }

  public List<ClusterMemberData> findNotStoppedMembersByServerId(String serverId) {
    // No ordering is applied, and several rows can match one server ID.
    IQueryBeanResult<ClusterMemberData> recs = Queries.<ClusterMemberData>createQuery(ClusterMemberData.TYPE.get())
        .compare(ClusterMemberData.CONNECTIONSTOPPED_PROP.get(), Relop.Equals, null)
        .compare(ClusterMemberData.SERVERID_PROP.get(), Relop.Equals, serverId)
        .select();

    return CollectionUtil.buildListFromIterator(recs.iterator());
  }

  /**
   * Returns the cluster member for a given UID, or the first result of the query.
   */
  public ClusterMemberData findMemberByUID(String UID) {
    Query<ClusterMemberData> members = Queries.createQuery(ClusterMemberData.TYPE.get());
    members.compare(ClusterMemberData.UUID_PROP.get(), Relop.Equals, UID);
    // With no ordering, any matching row can be returned.
    return members.select().getFirstResult();
  }

  public List<ClusterMemberData> findLatestRunOfEachServer() {
    Query<ClusterMemberData> members = Queries.createQuery(ClusterMemberData.TYPE.get());
    Query<ClusterMemberData> subquery = Queries.createQuery(ClusterMemberData.TYPE.get());
    // Correlated subquery: for each row, take the maximum serverStarted among rows with the same
    // serverId. Keep rows that equal it, so a tie yields more than one row per server.
    subquery.compare(ClusterMemberData.SERVERID_PROP.get(), Relop.Equals, members.getColumnRef(ClusterMemberData.SERVERID_PROP.get()));
    members.subselect(ClusterMemberData.SERVERSTARTED_PROP.get(), InOperation.CompareIn, subquery,
        DBFunction.Max(ClusterMemberData.SERVERSTARTED_PROP.get()));
    IQueryResult<ClusterMemberData, ClusterMemberData> result = members.select();
    result.orderBy(ClusterMemberData.SERVERID_PROP.get());
    return CollectionUtil.buildListFromIterator(result.iterator());
  }

  /**
   * Returns history for a particular server, newest first.
   * @param serverId the server
   * @param max the maximum number of records, or no limit if not positive
   */
  public List<ClusterMemberData> findHistoryForServer(String serverId, int max) {
    Query<ClusterMemberData> query = Queries.createQuery(ClusterMemberData.TYPE.get());
    query.compare(ClusterMemberData.SERVERID_PROP.get(), Relop.Equals, serverId);
    IQueryBeanResult<ClusterMemberData> select = query.select();
    select.orderByDescending(ClusterMemberData.LASTUPDATE_PROP.get());
    // Both the chunking processor and the list builder cap the result at max rows. Without a
    // positive max, the whole history is read.
    if (max > 0) {
      InternalMethods.asIQueryResultInternal(select).setChunkingProcessor(new ResultSetChunkingProcessor(max));
      return CollectionUtil.buildListFromIterator(select.iterator(), max);
    } 
    return CollectionUtil.buildListFromIterator(select.iterator());
  }
}
