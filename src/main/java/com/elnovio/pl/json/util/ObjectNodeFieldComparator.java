package com.elnovio.pl.json.util;

/**
 * The path is passed so that each object in a document can be ordered differently.
 */
public interface ObjectNodeFieldComparator
{
  /**
   * Compare two field names at a given path.
   *
   * @param lhs  an object node field name
   * @param rhs  the other object node field name, to compare to {@code lhs}
   * @param path the path to the object node whose fields are being compared
   * @return a negative integer, zero, or a positive integer as the
   * first argument is less than, equal to, or greater than the
   * second.
   */
  int compare( String lhs, String rhs, JsonPath path );
}
