package com.elnovio.pl.system.database.sql;

/**
 * DeleteFromSelectQuery is used to build a SQL DELETE statement.
 * The following is the usual syntax:
 *
 * DELETE [TOP num [PERCENT]] FROM table
 * WHERE condition
 *
 * This interface defines the DELETE statement as:
 *
 * DELETE FROM table
 * WHERE id IN (
 *   SELECT table.id
 *   FROM table
 *   WHERE ...
 *   ORDER BY table.id
 *   LIMIT ...
 * )
 */
public interface DeleteFromSelectQuery extends SelectQueryItem
{
  /**
   * The inner select picks the ids to delete, so its ORDER BY and LIMIT bound each batch.
   */
  public SelectQuery getSelectQuery();
}
