/*
 * Gives version providers a shared text form and an equality test over five numbers: platform
 * major and minor, application major and minor, and extensions version.
 */
package com.elnovio.commons.metadata.internal.version;

import com.elnovio.commons.metadata.internal.properties2.MetadataVersions;

public abstract class MetadataVersionProviderBase implements MetadataVersions {

  /**
   * This method is final, so the instance form and toString always agree with the static
   * formatter.
   */
  public final String getVersionString() {
    return getVersionString(this);
  }

  @Override
  public String toString() {
    return getVersionString();
  }

  /**
   * For versions 10, 2, 3, 1 and 7 in that order, this returns "(10,2,3,1,7)".
   */
  public static String getVersionString(MetadataVersionProvider provider) {
    return "(" + provider.getPlatformMajorVersion()
         + "," + provider.getPlatformMinorVersion()
         + "," + provider.getApplicationMajorVersion()
         + "," + provider.getApplicationMinorVersion()
         + "," + provider.getExtensionsVersion() + ")";
  }

  /**
   * All five components must match. The first mismatch stops the comparison, and swapping the
   * arguments does not change the result.
   */
  public static boolean areVersionsSame(MetadataVersionProvider oldV, MetadataVersionProvider newV) {
    return oldV.getPlatformMajorVersion() == newV.getPlatformMajorVersion() &&
        oldV.getPlatformMinorVersion() == newV.getPlatformMinorVersion() &&
        oldV.getApplicationMajorVersion() == newV.getApplicationMajorVersion() &&
        oldV.getApplicationMinorVersion() == newV.getApplicationMinorVersion() &&
        oldV.getExtensionsVersion() == newV.getExtensionsVersion();
  }
}
