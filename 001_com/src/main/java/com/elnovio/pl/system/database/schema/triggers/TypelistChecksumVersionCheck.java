package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.schema.AbstractVersionCheck;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;

import gw.entity.ITypeList;

import org.apache.commons.lang.ObjectUtils;

/**
 * Abstract checksum based version check that contains the typelist type.
 */
public abstract class TypelistChecksumVersionCheck extends AbstractVersionCheck {
  /**
   * Constructor for VersionCheck.
   */
  public TypelistChecksumVersionCheck() {
    // All three versions are zero; whether this check applies is decided by checksums, not by
    // version numbers.
    super(0, 0, 0);
  }

  /**
   * Checks if checksums differ.
   *
   * @param oldChecksum the old checksum
   * @param newChecksum the new checksum
   * @return true if the checksums differ, false if they are the same
   */
  protected boolean checksumsDiffer(String oldChecksum, String newChecksum) {
    // Two nulls count as equal, while null against a value counts as different.
    return !ObjectUtils.equals(oldChecksum, newChecksum);
  }

  /**
   * @param oldVersion The old version.
   * @param upgradingToVersion The new version.
   * @param typeListType the type list type
   * @return if the trigger executes
   */
  protected boolean shouldExecute(
      SchemaVersion oldVersion, SchemaVersion upgradingToVersion, ITypeList typeListType) {
    // The checksum is looked up by the typelist's relative name in both schema versions.
    String typelistName = typeListType.getRelativeName();
    return checksumsDiffer(
        oldVersion.getTypelistChecksumForType(typelistName),
        upgradingToVersion.getTypelistChecksumForType(typelistName));
  }
}
