/*
 * Drops every index on one table that includes at least one of the given columns. The constructor
 * reduces the columns to a set of names. getDDLStatements then asks the catalog, one name at a
 * time, which column-based indexes include that column, and merges the answers into a set so that
 * an index covering two listed columns is dropped only once. It wraps a catalog-supplied drop
 * statement for each index name.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DropAllIndexesOnColumnsVersionTrigger extends AbstractDDLVersionTrigger {
  private AbstractDBTable _table;
  /**
   * Column names captured at construction; duplicate columns collapse to one entry.
   */
  private Set<String> _columnNameSet = new HashSet<String>();

  public DropAllIndexesOnColumnsVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, AbstractDBTable table, DBColumn[] columns) {
    super( schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion );
    _table = table;

    for( int i = 0; i < columns.length; i++ ) {
      DBColumn column = columns[i];
      _columnNameSet.add( column.getName() );
    }
  }

  public String getDescription() {
    return "Drop all indexes on "+_table.getName()+" containing any of "+_columnNameSet.toString();
  }

  /**
   * Always true; when no index matches, getDDLStatements simply returns an empty array.
   */
  protected boolean isDDLNecessary(Upgrader upgrader) {
    return true;
  }

  protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
    Set<String> indexNamesToDropSet = new HashSet<String>();

    for( String columnName : _columnNameSet ) {
      String[] indexNames = getDBCatalogSupport().getNamesOfColumnBasedIndexesWhichIncludeColumn( _table.getName(), columnName );
      for( int idxCtr = 0; idxCtr < indexNames.length; idxCtr++ ) {
        String indexName = indexNames[idxCtr];
        indexNamesToDropSet.add( indexName );
      }
    }

    List<String> dropIndexSQLs = new ArrayList<String>();
    // Iteration over a HashSet means the drop statements come out in no fixed order.
    for( String indexName : indexNamesToDropSet ) {
      String dropIndexSQL = getDBCatalogSupport().getDropIndexSQL( _table.getName(), indexName );
      dropIndexSQLs.add( dropIndexSQL );
    }

    WrappedSQLStatement[] wrappers = new WrappedSQLStatement[dropIndexSQLs.size()];
    for( int ctr=0; ctr < wrappers.length; ctr++ ) {
      // Each drop is tagged as an index drop against the table, with a label naming only the
      // table.
      wrappers[ctr] = new WrappedSQLStatement( dropIndexSQLs.get( ctr ), "Drop index on "+ _table.getName(), SQLStatementType.TC_DROPINDEX, _table.getName() );
    }

    return wrappers;
  }
}
