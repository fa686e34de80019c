package com.elnovio.pl.system.bundle;

/**
 * A bundle whose beans can never be written to the database. It holds throw-away copies, such as
 * the clone on which ThreeWayDiff compares the fields of two beans.
 */
public class NeverPersistedBundle extends EntityBundleImpl {
  @Override
  public boolean canPersist() {
    return false;
  }
}
