package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.EnumWithDescription;

/**
 * The comparison a datetimeordering requires between its first and second column.
 */
public enum Operator implements EnumWithDescription {
  /**
   * The first column is strictly earlier than the second.
   */
  LT( "the first column is earlier than the second" ),

  /**
   * The first column is earlier than or equal to the second.
   */
  LE( "the first column is earlier than or equal to the second" );

  private String _description;

  Operator( final String description ) {
    _description = description;
  }

  @Override
  public String getDescription() {
    return _description;
  }

  public static String getClassDescription() {
    return null;
  }
}
