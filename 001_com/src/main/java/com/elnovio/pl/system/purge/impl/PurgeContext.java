/*
 * Tracks one purge of a root key by building PurgeHistory, PurgeRecord and PurgeError entities in
 * the caller's bundle. startPurge must be called first, because it creates the history lazily,
 * while stopPurge, record creation and addPurgeError only read it. Each record and error is linked
 * both ways with the history, and an error tied to a record also marks that record as not purged.
 */
package com.elnovio.pl.system.purge.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.purge.PurgeError;
import com.elnovio.pl.system.purge.PurgeHistory;
import com.elnovio.pl.system.purge.PurgeRecord;
import com.elnovio.pl.system.typelist.tl.PurgeRecordType;

import gw.entity.IEntityType;

import java.util.Date;

class PurgeContext {
  private Key _id;   // the root node
  private EntityBundle _bundle;
  private PurgeHistory _history;

  public PurgeContext(Key id, EntityBundle bundle) {
    _id = id;
    _bundle = bundle;
  }

  public Key getId() {
    return _id;
  }

  public IEntityType getPurgableType() {
    return _id.getType();
  }

  public PurgeHistory getHistory() {
    return _history;
  }

  /**
   * creates a quick instance history consistent with this object -- 
   * should only be used internally.
   */
  private PurgeHistory createPurgeHistory() {
    PurgeHistory history = PurgeHistory.TYPE.newInstance(_bundle);
    history.setPurged(Boolean.FALSE);
    return history;
  }

  /**
   * The purge history is lightweight object that keeps the state of the purge as it happens.
   * @param time the start time of the purge
   */
  public void startPurge(Date time) {
    // Calling startPurge again keeps the same history and only resets its start time.
    if (_history == null) {
      _history = createPurgeHistory();
    }
    _history.setStartTime(time);
  }

  public void stopPurge(Date time) {
    _history.setEndTime(time);
  }

  /**
   * The purge record is a light weight image of the deleted row.
   */
  public PurgeRecord addPurgeRecord(FKNode node, PurgeRecordType recordType) {
    PurgeRecord record = createPurgeRecord(node, recordType);
    Key id = node.getId();
    record.setEntityID(new Integer(id.getValue()));
    record.setEntityClass(id.getType().toString());
    // A record is primary only for the root itself; with a root key of 42, a node whose key equals
    // 42 is primary and a node with key 57 is not.
    record.setPrimaryRecord(_id.equals(id));

    return record;
  }

  public PurgeRecord addPurgeRecord(ArrayNode node, PurgeRecordType recordType) {
    PurgeRecord record = createPurgeRecord(node, recordType);
    record.setEntityClass(node.getArrayType().toString());
    // Array nodes get no entity id and are never primary.
    record.setPrimaryRecord(Boolean.FALSE);
    return record;
  }

  private PurgeRecord createPurgeRecord(LinkNode node, PurgeRecordType recordType) {
    PurgeRecord record = PurgeRecord.TYPE.newInstance(_bundle);
    record.setRecordType(recordType);
    record.setPurged(Boolean.TRUE);
    record.setPurgeHistory(_history);
    _history.addToRecords(record);

    setForeignKey(record, node);
    return record;
  }

  private void setForeignKey(PurgeRecord record, LinkNode node) {
    // The parent, when present, must be an FKNode; a root node has no parent, so its record keeps
    // no FK id or FK name.
    FKNode parent = (FKNode) node.getParent();
    if (parent != null) {
      record.setFKID(new Integer(parent.getId().getValue()));
      record.setFKName(DBColumnMetadata.getColumn(node.getLinkPropertyInfo()).getColumnName());
    }
  }

  public PurgeError addPurgeError(PurgeRecord record, String errorMessage) {
    PurgeError error = PurgeError.TYPE.newInstance(_bundle);
    error.setErrorMessage(errorMessage);
    if (record != null) {
      // Attaching an error flips the record back to not purged, undoing the TRUE set when it was
      // created.
      record.setPurged(Boolean.FALSE);
      error.setPurgeRecord(record);
      record.addToErrors(error);
    }

    PurgeHistory history = getHistory();    // Yes, get not create
    error.setPurgeHistory(history);
    history.addToErrors(error);
    return error;
  }

}
