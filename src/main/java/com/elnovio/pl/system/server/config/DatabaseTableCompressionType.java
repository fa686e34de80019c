/*
 * Table compression choices for database DDL options, with an is-test per constant and a toString
 * that returns each constant's name.
 */
package com.elnovio.pl.system.server.config;

public enum DatabaseTableCompressionType
{
  NONE,PAGE,ROW,OLTP;

  public boolean isNONE() {
    return this == NONE;
  }

  public boolean isPAGE() {
    return this == PAGE;
  }

  public boolean isROW() {
    return this == ROW;
  }

  public boolean isOLTP() {
    return this == OLTP;
  }

  /**
   * Every constant matches one branch, so the final exception is never reached.
   */
  public String toString() {
    if (isNONE()) {
      return "NONE";
    } else if (isPAGE()) {
      return "PAGE";
    } else if (isROW()) {
      return "ROW";
    } else if (isOLTP()) {
      return "OLTP";
    } else {
      throw new IllegalArgumentException("DBType not defined?");
    }
  }
}
