package com.elnovio.pl.system.bundle;

import gw.pl.persistence.core.Key;

/**
 * Records that a bean in a bundle was assigned a new ID in place of an old one.
 */
public class Rekey {
  /****** DATA MEMBERS ******/
  private Key _oldID;
  /**
   * Both keys are fixed at construction and there are no setters.
   */
  private Key _newID;
  /****** CONSTRUCTIONS ******/
  public Rekey(Key oldID, Key newID) {
      // Neither key is checked, so either may be null.
      _oldID = oldID;
      _newID = newID;
  }
  public Key getOldID() { return _oldID; }
  public Key getNewID() { return _newID; }
  /**
   * Returns an array containing this Rekey object.
   * @return Just this rekey in an array object.
   */
  public Rekey[] toArray() { return new Rekey[] { this }; }
}
