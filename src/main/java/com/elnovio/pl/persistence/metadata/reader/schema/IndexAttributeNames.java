package com.elnovio.pl.persistence.metadata.reader.schema;

/**
 * Contains the names of the attributes of Index Elements, as specified in the xsd file.
 */
public final class IndexAttributeNames
{
  private IndexAttributeNames() {}

  /**
   * Values must match index attribute names exactly, case included; "expectedtobecovering" is
   * lower case while "supportsValueSwapping" and "verifyInLoader" are camel case.
   */
  public static final String CLUSTERED_ATTRIBUTE_NAME = "clustered";
  public static final String EXPECTED_TO_BE_COVERING_ATTRIBUTE_NAME = "expectedtobecovering";
  public static final String SUPPORTS_VALUE_SWAPPING_ATTRIBUTE_NAME = "supportsValueSwapping";
  public static final String TRACK_USAGE_ATTRIBUTE_NAME = "trackUsage";
  public static final String UNIQUE_ATTRIBUTE_NAME = "unique";
  public static final String VERIFY_IN_LOADER_ATTRIBUTE_NAME = "verifyInLoader";

}
