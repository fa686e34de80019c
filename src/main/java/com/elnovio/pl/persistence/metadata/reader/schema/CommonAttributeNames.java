package com.elnovio.pl.persistence.metadata.reader.schema;

/**
 * Contains constants for names of attributes that are used across different element schemas.
 */
public final class CommonAttributeNames
{
  private CommonAttributeNames() {}

  /**
   * Shared by several element kinds; the description attribute is spelled "desc".
   */
  public static final String DESCRIPTION_ATTRIBUTE_NAME = "desc";
  public static final String NAME_ATTRIBUTE_NAME = "name";
}
