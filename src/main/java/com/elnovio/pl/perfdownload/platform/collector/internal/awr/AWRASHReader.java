/*
 * Builds the query that selects all columns of DBA_HIST_ACTIVE_SESS_HISTORY within the snapshot id
 * range. A module restriction is added where applicable, and bind values are collected into
 * variables.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class AWRASHReader extends OracleCatalogTableReaderBase
{
  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
  static
  {
    COLUMNS.addColumn( "*" );
  }

  public AWRASHReader()
  {
    super( COLUMNS );
  }

  @Override
  protected String getQuery( OracleAWRClientCallback clientCallback, List< Object > variables )
  {
    final StringBuilder query = new StringBuilder( "SELECT" );
    COLUMNS.appendSelectList( query );
    query.append( " FROM DBA_HIST_ACTIVE_SESS_HISTORY" );
    // The snap-id condition opens the WHERE clause, so the module condition, if any, joins it with
    // AND.
    appendRestrictionBySnapId( BooleanOperatorType.WHERE, clientCallback, query, variables, null );
    maybeAppendRestrictionByModule( BooleanOperatorType.AND, clientCallback, query, variables, null );
    return query.toString();
  }
}
