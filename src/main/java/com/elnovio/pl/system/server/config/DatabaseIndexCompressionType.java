/*
 * Index compression choices for database DDL options, each with an is-test. toString returns the
 * constant's own name, the same text name() gives.
 */
package com.elnovio.pl.system.server.config;

public enum DatabaseIndexCompressionType
{
  /**
   * DEFAULT is the one constant not shared with DatabaseTableCompressionType, which has OLTP in
   * its place.
   */
  NONE,PAGE,ROW,DEFAULT;

  public boolean isNONE() {
    return this == NONE;
  }

  public boolean isPAGE() {
    return this == PAGE;
  }

  public boolean isROW() {
    return this == ROW;
  }

  public boolean isDEFAULT() {
    return this == DEFAULT;
  }

  public String toString() {
    if (isNONE()) {
      return "NONE";
    } else if (isPAGE()) {
      return "PAGE";
    } else if (isROW()) {
      return "ROW";
    } else if (isDEFAULT()) {
      return "DEFAULT";
    } else {
      throw new IllegalArgumentException("DatabaseIndexCompressionType not defined?");
    }
  }
}
