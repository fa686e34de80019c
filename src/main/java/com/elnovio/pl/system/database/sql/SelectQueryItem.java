package com.elnovio.pl.system.database.sql;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;

/**
 * Represents an AST item.
 */
public interface SelectQueryItem
{
  /**
   * Where applicable, provide an optional human readable comment detailing
   * the query item.
   * @return comment, or empty string if there is none.
   */
  public String getComment();

  /**
   * Used with the visitor pattern to traverse SelectQueryItem trees.
   * @param visitor a visitor instance
   */
  public void accept( ISelectQueryItemVisitor visitor );
}
