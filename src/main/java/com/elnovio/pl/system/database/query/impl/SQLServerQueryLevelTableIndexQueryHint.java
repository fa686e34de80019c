/*
 * Names one index that SQL Server should use for one table, written after the query as TABLE
 * HINT(alias, INDEX(name)). The index name is either taken as given or resolved once, at
 * construction, from the table's data model by matching key columns and their sort orders. The
 * table alias is read later, when the hint text is written. The inherited base supplies "
 * OPTION(", ")" and ", " as the pre-text, post-text and separator for such hint values.
 */
package com.elnovio.pl.system.database.query.impl;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.ISelectQueryBuilder;
import gw.api.locale.DisplayKey;

import java.io.IOException;
import java.util.Arrays;

/**
 * A hint to use a specific index for a single table, appended after the query as
 * "TABLE HINT(alias, INDEX(indexName))".
 * The index is given either by name or looked up by its key columns and sort orders.
 */
@SuppressWarnings("rawtypes")
public class SQLServerQueryLevelTableIndexQueryHint extends SQLServerQueryLevelQueryHintBase
{
  private final TableObject _tableObject;
  private final String _indexName;

  /**
   * The name is stored without checking it against the data model.
   */
  public SQLServerQueryLevelTableIndexQueryHint( TableObject tableObject, String indexName )
  {
    _tableObject = tableObject;
    _indexName = indexName;
  }

  public SQLServerQueryLevelTableIndexQueryHint( TableObject tableObject, String[] indexColumns, boolean[] ascending )
  {
    Preconditions.checkNotNull( indexColumns, "indexColumns" );
    // The two arrays are paired position by position, so two key columns need exactly two sort
    // flags.
    Preconditions.checkArgument( indexColumns.length == ascending.length );
    _tableObject = tableObject;
    DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable( _tableObject.getPrimaryObjectType() );
    DBColumnBasedIndex index = dbTable.getColumnBasedIndexByKeys( indexColumns, ascending );
    // No index has exactly these keys and orders, so construction fails with a localized message
    // naming the object type, the columns and the sort flags.
    if( index == null )
    {
      throw new IllegalArgumentException( DisplayKey.get( "Java.Database.SQLServerHint.IndexNotFound",
        _tableObject.getPrimaryObjectType().getRelativeName(), Arrays.toString( indexColumns ), Arrays.toString( ascending ) ) );
    }
    _indexName = index.getName();
  }

  public SQLServerQueryLevelTableIndexQueryHint( ISelectQueryBuilder query, String[] indexColumns, boolean[] ascending )
  {
    // Takes the table object from the query's internal builder and then resolves the index through
    // the column-based constructor.
    this( InternalMethods.asISimpleQueryBuilderInternal( query ).getOldTableObjectObject(), indexColumns, ascending );
  }

  /**
   * Query hint is appended to query text.
   * @param sqlBuilder SQL builder
   */
  @Override
  public void appendHintAfterQuery( Appendable sqlBuilder )
  {

    try
    {
      // The alias is fetched from the table's alias store at this point, so it reflects the alias
      // assigned by the time the SQL is built.
      sqlBuilder.
        append( "TABLE HINT(" ).
        append( _tableObject.getTableAliasStore().getAlias() ).
        append( ", INDEX(" ).
        append( _indexName ).
        append( "))" );
    }
    catch( IOException e )
    {
      // Checked IOException is rethrown unchecked; a StringBuilder target never throws it.
      throw new RuntimeException( e );
    }
  }
}
