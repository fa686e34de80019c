package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.EntityBundleVersion;

/**
 * A numbered version of one bundle. A bundle starts at version 0 and each push adds one.
 */
class EntityBundleVersionImpl implements EntityBundleVersion {

  private final int _versionNumber;
  private final EntityBundleImpl _bundle;

  EntityBundleVersionImpl(int versionNumber, EntityBundleImpl bundle) {
    _versionNumber = versionNumber;
    _bundle = bundle;
  }

  int getVersionNumber() {
    return _versionNumber;
  }

  EntityBundleImpl getBundle() {
    return _bundle;
  }

  @Override
  public String toString() {
    return "version " + _versionNumber;
  }
}
