/*
 * Oracle-specific table compression choices, with an is-test per constant. toString returns each
 * constant's name, so it matches name().
 */
package com.elnovio.pl.system.server.config;

public enum OracleTableCompressionType
{
  NONE, BASIC, OLTP;


  public boolean isNONE() {
    return this == NONE;
  }

  public boolean isBASIC() {
    return this == BASIC;
  }

  public boolean isOLTP() {
    return this == OLTP;
  }

  public String toString() {
    if (isNONE()) {
      return "NONE";
    } else if (isBASIC()) {
      return "BASIC";
    } else if (isOLTP()) {
      return "OLTP";
    } else {
      throw new IllegalArgumentException("OracleTableCompressionType not defined?");
    }
  }
}
