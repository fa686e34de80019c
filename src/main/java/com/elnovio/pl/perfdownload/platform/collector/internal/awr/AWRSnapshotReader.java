/*
 * Builds the query that selects all columns of DBA_HIST_SNAPSHOT within the client's snapshot id
 * range, with bind values collected into variables.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class AWRSnapshotReader extends OracleCatalogTableReaderBase
{
  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
  static
  {
    COLUMNS.addColumn( "*" );
  }

  public AWRSnapshotReader()
  {
    super( COLUMNS );
  }

  @Override
  protected String getQuery( OracleAWRClientCallback clientCallback, List<Object> variables )
  {
    StringBuilder query = new StringBuilder( "SELECT" );
    COLUMNS.appendSelectList( query );
    query.append( " FROM DBA_HIST_SNAPSHOT" );
    // The null argument leaves the snap-id column unqualified; WHERE opens the only condition.
    appendRestrictionBySnapId( BooleanOperatorType.WHERE, clientCallback, query, variables, null );
    return query.toString();
  }
}
