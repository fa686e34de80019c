package com.elnovio.pl.system.database.datamodel;

/**
 * Holds the first and last ID as given; their order is not checked.
 */
public class IDRange {
  private int _firstID;
  private int _lastID;

  public IDRange(int firstID, int lastID) {
    _firstID = firstID;
    _lastID = lastID;
  }

  public int getFirstID() {
    return _firstID;
  }

  public int getLastID() {
    return _lastID;
  }
}
