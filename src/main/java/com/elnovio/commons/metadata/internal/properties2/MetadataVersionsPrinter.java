/*
 * Formats the five metadata version numbers as a parenthesized, comma-separated tuple: platform
 * major and minor, application major and minor, then extensions, for example "(9,0,10,2,0)". A
 * null platform major version is replaced by localized text from a display key. The one-argument
 * form returns a new string; the two-argument form appends to a builder the caller supplies.
 */
package com.elnovio.commons.metadata.internal.properties2;

import gw.api.locale.DisplayKey;

public final class MetadataVersionsPrinter {

  private MetadataVersionsPrinter() {};

  public static String print(MetadataVersions metadataVersions){
    StringBuilder strBuilder = new StringBuilder();
    print(metadataVersions, strBuilder);
    return strBuilder.toString();
  }

  public static void print(MetadataVersions metadataVersions, StringBuilder strBuilder) {
    strBuilder
            .append("(")
            .append((metadataVersions.getPlatformMajorVersionInteger() == null)
                    ? DisplayKey.get("Java.Database.Upgrade.Version.NoMajorVersionRecorded")
                    : metadataVersions.getPlatformMajorVersion())
            .append(",")
            .append(metadataVersions.getPlatformMinorVersion())
            .append(",")
            .append(metadataVersions.getApplicationMajorVersion())
            .append(",")
            .append(metadataVersions.getApplicationMinorVersion())
            .append(",")
            .append(metadataVersions.getExtensionsVersion())
            .append(")");
  }

}
