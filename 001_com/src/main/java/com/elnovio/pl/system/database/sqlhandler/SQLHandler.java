package com.elnovio.pl.system.database.sqlhandler;

import com.elnovio.pl.system.database.SQLDebugWrapper;

import java.util.List;

/**
 * Handler to send SQL to a database in both read-only and insert / update /
 * delete queries. The query can either be executed immediately or scheduled to
 * be executed as part of an RDB bundle commit.
 * <p/>
 * The SQLHandler is created by the database layer just before performing the
 * operation.
 */
public interface SQLHandler {

  /**
   * @return the String representation of the SQL statement.
   */
  String getSQLString();

  /**
   * @return A List of values suitable for display to debugging logs.
   */
  List getValuesForDebugging();

  /**
   * Create a wrapper for the SQLHandler to be used when the values in the SQL
   * need to be displayed to the user. Do not do this for regular processing
   * because it's too costly.
   *
   * @return a SQLDebugWrapper
   */
  SQLDebugWrapper getSQLDebugWrapper();

}
