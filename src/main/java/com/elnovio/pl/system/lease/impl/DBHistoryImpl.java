package com.elnovio.pl.system.lease.impl;

import com.google.common.base.Function;
import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.pl.system.lease.LeaseHistoryInfo;
import com.elnovio.pl.system.lease.LeaseId;
import com.elnovio.pl.system.lease.LeaseInfo;

import entity.KeyableBean;
import entity.LeaseHistory;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.datatype.DataTypes;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import typekey.LeaseTerminationReason;

/**
 * Provides general ability to create lease history records in the database.
 *
 */
public class DBHistoryImpl<H extends LeaseHistory & KeyableBean> {

  private final IEntityType _leaseHistoryType;
  private final Function<H, LeaseHistoryInfo> _historyInfoTransform;
  /**
   * The width of the termination message column, read once from the data type of the history
   * entity in use.
   */
  private final int _maxReasonLen;

  public DBHistoryImpl(IEntityType leaseHistoryType,
                       Function<H,LeaseHistoryInfo> historyInfoTransform) {
    _leaseHistoryType = leaseHistoryType;
    _historyInfoTransform = historyInfoTransform;
    // This must stay after _leaseHistoryType is assigned, because getMaxReasonLength reads that
    // field.
    _maxReasonLen = getMaxReasonLength();
  }

  /**
   * Creates a lease history record in the current thread's bundle.
   *
   * @param leaseInfo the lease details
   * @param terminated when the lease was assigned to terminating state
   * @param reason the reason
   * @param reasonMsg the reason message
   * @param replacementId the id of the replacing lease
   * @return the new history object
   */
  public H createRecord(LeaseInfo leaseInfo, long terminated, LeaseTerminationReason reason,
                           String reasonMsg, UUID replacementId) {
    // Longer messages are cut to the column width so the value fits. For example, with a width of
    // 255, a 300-character message keeps its first 255 characters. A null message is stored as
    // null.
    if (reasonMsg != null && reasonMsg.length() > _maxReasonLen)
      reasonMsg = reasonMsg.substring(0, _maxReasonLen);  //clip to column width
    Bundle bundle = ThreadLocalBundleProvider.get().getBundle();
    // Nothing is committed here. The record only joins the current thread's bundle.
    H leaseHistoryObj = (H)bundle.newBeanInstance(_leaseHistoryType);
    LeaseId leaseId = leaseInfo.getId();
    leaseHistoryObj.setName(leaseId.getName());
    // As in DBHelper, the lease id is assumed to hold a UUID.
    leaseHistoryObj.setUniqueId((UUID)leaseId.getId());
    leaseHistoryObj.setLeaseOwner(leaseInfo.getOwner());
    leaseHistoryObj.setCreated(leaseInfo.getCreated());
    leaseHistoryObj.setAcquired(leaseInfo.getAcquired());
    leaseHistoryObj.setExpired(leaseInfo.getExpired());
    leaseHistoryObj.setTerminated(terminated);
    leaseHistoryObj.setTerminationReason(reason);
    leaseHistoryObj.setTerminationMessage(reasonMsg);
    leaseHistoryObj.setReplacementId(replacementId);
    return leaseHistoryObj;
  }

  /**
   * Return a list of lease history objects in order of creation.
   *
   * @param earliestTerminationTime the cutoff time to collect records for
   * @param ownerId the owner's server VM ID.  Null for all.
   * @return the list of history records, which may be empty
   */
  public List<LeaseHistoryInfo> getLeaseHistory(Date earliestTerminationTime, String ownerId) {
    Query<H> q = Queries.createQuery(_leaseHistoryType);
    // Terminated is stored as epoch milliseconds, so the Date is compared through getTime(). A
    // null date means there is no lower bound.
    if (earliestTerminationTime != null)
      q.compare(LeaseHistory.TERMINATED_DYNPROP.get(_leaseHistoryType), Relop.GreaterThanOrEquals, earliestTerminationTime.getTime());
    if (ownerId != null)
      q.compare(LeaseHistory.LEASEOWNER_DYNPROP.get(_leaseHistoryType), Relop.Equals, ownerId);
    // Rows are ordered by creation time, not by termination time.
    return DBHelper.resultAsTransformedList(q.select().orderBy(LeaseHistory.CREATED_DYNPROP.get(_leaseHistoryType)), _historyInfoTransform);
  }

  /**
   * Dig the historical lease information out of the database.
   *
   * @param leaseId which lease
   * @return Historical lease information
   */
  public H getHistoricalInfo(LeaseId leaseId) {
    return loadLeaseHistoryObj(leaseId);
  }

  private H loadLeaseHistoryObj(LeaseId leaseId) {
    Query<H> q = Queries.createQuery(_leaseHistoryType);
    DBHelper.leaseHistoryCompareID(q, leaseId);
    return q.select().getAtMostOneRow();
  }

  private int getMaxReasonLength() {
    IColumnPropertyInfo terminationReasonProp = LeaseHistory.TERMINATIONMESSAGE_DYNPROP.get(_leaseHistoryType);
    // The clip length follows the column's constrained data type, so a change to the column width
    // changes the clipping without any code edit.
    return DataTypes.get(terminationReasonProp).asConstrainedDataType().getLength(null, terminationReasonProp);
  }
}
