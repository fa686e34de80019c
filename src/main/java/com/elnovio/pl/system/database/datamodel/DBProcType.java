/*
 * Enumerates the kinds of database procedure object. Each constant has a display description and a
 * sort order, numbered 1 to 4 in declaration order.
 */
package com.elnovio.pl.system.database.datamodel;

/**
 * Enum used to differentiate the type of DB Proc.
 */
public enum DBProcType {

  STORED_PROCEDURE  ("Stored procedure", 1),
  FUNCTION          ("Function", 2),
  JAVA_SOURCE       ("Java source", 3),
  OPERATOR          ("Operator", 4);

  DBProcType(String actionString, int sortOrder) {
    _description = actionString;
    _sortOrder = sortOrder;
  }

  private String _description;
  private int _sortOrder;

  public String getDescription () {
    return _description;
  }
  public int getSortOrder () {
    return _sortOrder;
  }
}
