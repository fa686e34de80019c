package com.elnovio.pl.system.database.datamodel;

/**
 * Holds the first and last ID as given; their order is not checked.
 */
public class IDRange {
  private long _firstID;
  private long _lastID;

  public IDRange(long firstID, long lastID) {
    _firstID = firstID;
    _lastID = lastID;
  }

  public long getFirstID() {
    return _firstID;
  }

  public long getLastID() {
    return _lastID;
  }

  /**
   * The number of IDs in the range, both ends included.
   */
  public int getIDRange() {
    return (int) (_lastID - _firstID + 1);
  }
}
