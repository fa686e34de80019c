package com.elnovio.pl.system.database.sql;

/**
 * InlineView represents an inline view in FROM clause.
 * For example:
 * SELECT <columns>
 * FROM <table>
 * JOIN ( select_statement ) AS alias ...
 * is an inline view.
 */
public interface InlineView extends Relation
{
  /**
   * The alias names the subquery so outer clauses can refer to its columns.
   */
  public SelectQuery getQuery();
  public String getAlias();
}
