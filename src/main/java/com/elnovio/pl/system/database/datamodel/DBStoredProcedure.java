package com.elnovio.pl.system.database.datamodel;

/**
 * Value holder for a stored procedure's name, type code and text. It has no setters, so it is
 * fixed once built.
 */
public class DBStoredProcedure {

  private String _name;
  private int _type;
  private String _text;
  private DBProcType _dbProcType;

  public DBStoredProcedure(final String name, final int type, final String text) {
    _name = name;
    _type = type;
    _text = text;
  }

  /**
   * The type code is the procedure type's sort order.
   */
  public DBStoredProcedure(final String name, final DBProcType dbProcType, final String text) {
    this(name, dbProcType.getSortOrder(), text);
    _dbProcType = dbProcType;
  }

  public String getName() {
    return _name;
  }

  public int getType() {
    return _type;
  }

  public String getText() {
    return _text;
  }

  /**
   * Null when built from a plain type code.
   */
  public DBProcType getDbProcType() {
    return _dbProcType;
  }

}
