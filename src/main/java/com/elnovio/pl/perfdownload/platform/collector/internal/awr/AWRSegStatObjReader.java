/*
 * Builds the query for object rows tied to segment statistics in the client's snapshot range, with
 * every bind value collected into variables in the order its condition is appended.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

/**
 * Selects distinct columns of DBA_HIST_SEG_STAT_OBJ (alias o) joined on dbid and obj# to DBA_HIST_SEG_STAT (alias
 * s), limited by owner.
 */
public class AWRSegStatObjReader extends OracleCatalogTableReaderBase
{
  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
  static
  {
    COLUMNS.addColumn( "*" );
  }

  public AWRSegStatObjReader()
  {
    super( COLUMNS );
  }

  @Override
  protected String getQuery( OracleAWRClientCallback clientCallback, List<Object> variables )
  {
    // The join yields one o row per matching s row, so DISTINCT collapses an object that appears
    // in several snapshots into one row.
    final StringBuilder query = new StringBuilder( "SELECT DISTINCT" );
    // Qualifying the select list with alias o limits the selected columns to the object table.
    COLUMNS.appendSelectList( query, "o" );
    query.append( " FROM DBA_HIST_SEG_STAT_OBJ o, DBA_HIST_SEG_STAT s" );
    // The snap-id range is applied to the statistics table s; the object table is filtered only
    // through the joins and the owner condition.
    appendRestrictionBySnapId( BooleanOperatorType.WHERE, clientCallback, query, variables, "s" );
    appendJoin( BooleanOperatorType.AND, query, "s", "o", "dbid" );
    appendJoin( BooleanOperatorType.AND, query, "s", "o", "obj#" );
    // The literal AND is appended here because appendOwnerRestriction, unlike appendJoin, takes no
    // operator argument.
    query.append( " AND" );
    appendOwnerRestriction( query, variables, clientCallback, "o" );
    return query.toString();
  }
}
