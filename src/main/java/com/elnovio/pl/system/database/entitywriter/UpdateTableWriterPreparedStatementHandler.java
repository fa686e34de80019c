/*
 * Builds one parameterized SQL UPDATE for a single physical table and binds its parameters on a
 * JDBC connection. The static factory returns a handler only when there are column values or a
 * version increment is due. The constructor gathers bind values in the order their placeholders
 * appear: SET-clause values first, then the restriction's values. It then renders the text through
 * addUpdateSQL plus DML hints. prepare later binds that same list to consecutive 1-based
 * positions, so the list order must follow the placeholder order in the text.
 */
package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.RestrictionBuilder;
import com.elnovio.pl.system.database.impl.SQLColumnExpression;
import com.elnovio.pl.system.database.impl.TableAliasGenerator;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.predicate.SequencePredicate;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedSelectStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedStatementHandler;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.DisplayKey;

import entity.Versionable;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a prepared statement handler for SQL updates
 */
public class UpdateTableWriterPreparedStatementHandler extends AbstractPreparedSelectStatementHandler implements PreparedStatementHandler
{
  /**
   * Bind values in statement order: SET values (with expression parameters expanded in place),
   * then the WHERE restriction's values; getSqlParameterValues also returns this list.
   */
  private List<ADTValuePair> _preparedValues = new ArrayList<ADTValuePair>();

  /**
   * Creates an update handler.
   *
   * @param physicalTable          the table we intend to update
   * @param values                 map of column value pairs for assignments to columns
   * @param updateQuery            query that restricts records that we want to update
   * @param ignoreVersionConflicts if true, increment the version clock for optimistic locking but don't check to see
   *                               if we're stomping a bigger version number
   * @param restrictiveRowLimit    chunk size; a positive value limits the rows updated, 0 updates all matching
   *                               rows through the id subquery, and a negative value uses the WHERE restriction
   *                               directly
   * @return the handler, or null if there is nothing to update
   */
  public static UpdateTableWriterPreparedStatementHandler create(TableMetadata physicalTable,
                                                              Map<? extends IEntityPropertyInfo, ?> values,
                                                              Query<? extends Bean> updateQuery,
                                                              boolean ignoreVersionConflicts,
                                                              int restrictiveRowLimit) {
    // Example: an empty values map on a versionable type with ignoreVersionConflicts true still
    // yields a handler whose statement only sets the version column to itself plus one; the same
    // call with ignoreVersionConflicts false returns null.
    if (values.size() > 0 || needToIncVersionNumber(physicalTable, ignoreVersionConflicts)) {
      return new UpdateTableWriterPreparedStatementHandler(physicalTable, values, updateQuery, ignoreVersionConflicts, restrictiveRowLimit);
    } else {
      return null;
    }
  }

  private UpdateTableWriterPreparedStatementHandler(TableMetadata physicalTable,
                                                  Map<? extends IEntityPropertyInfo, ?> values,
                                                  Query<? extends Bean> updateQuery,
                                                  boolean ignoreVersionConflicts,
                                                  int restrictiveRowLimit)
  {
    // The statement text starts empty and is replaced once the SQL has been assembled at the end
    // of the constructor.
    super("", 1);

    for (Map.Entry<? extends IEntityPropertyInfo, ?> entry : values.entrySet()) {
      IEntityPropertyInfo property = entry.getKey();
      Object fieldValue = entry.getValue();
      // Null values skip the rolling-upgrade check, so a column can still be cleared.
      if( null != fieldValue ) {
        // Fail if the column may not be written during a rolling upgrade.
        DatabaseDependencies.getRollingUpgradeDatamodelChangesCache().throwIfCannotWrite(property);
      }
      DBColumnMetadata info = DBColumnMetadata.getColumn( property );
      // Columns matched by SequencePredicate add no bind value here.
      if (!SequencePredicate.INSTANCE.evaluate(info)) {
        // An SQLColumnExpression is written into the SET clause as raw SQL, so its own parameters
        // are bound in its place, in getParameters order; any other value, null included, becomes
        // one bind value typed by the column's data type.
        if (fieldValue instanceof SQLColumnExpression) {
          for (Object o : ((SQLColumnExpression) fieldValue).getParameters()) {
            ADTValuePair expressionValue = (ADTValuePair) o;
            _preparedValues.add(expressionValue);
          }
        } else {
          _preparedValues.add(new ADTValuePair(info.getDataType(), fieldValue));
        }
      }
    }

    ( (TableObjectImpl) updateQuery.getPrimaryTableObject() ).setTableAliasOverride( physicalTable.getTableName() );

    // Runs after the alias override so that generated aliases and the restriction SQL built next
    // use the physical table name for the primary table.
    TableAliasGenerator.generate( updateQuery.getPrimaryTableObject() );
    SQLDataHolder updateRestriction =
      RestrictionBuilder.getSQLClauses(DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport(),
                                       (DBRestriction) updateQuery.getPrimaryTableObject().getRestriction());

    // Restriction values go after every SET value because the WHERE text follows the SET clause in
    // the statement.
    _preparedValues.addAll( updateRestriction.getValues() );

    StringBuilder sqlBuilder = new StringBuilder();

    addUpdateSQL( sqlBuilder, physicalTable, values, ignoreVersionConflicts, updateRestriction, restrictiveRowLimit );
    addDMLHints(sqlBuilder, updateQuery.getUpdateHints());

    setSqlStatementText( sqlBuilder.toString() );
  }

  /**
   * Binds each collected value to positions 1 to n in list order and hands the open statement to
   * the caller. On SQLException the statement is closed, ignoring any failure from close, and the
   * error is rethrown as a DBException carrying the SQL text.
   */
  @Override
  public PreparedStatement prepare(Connection conn) {
    PreparedStatement stmt = null;

    try {
      stmt = conn.prepareStatement( getSqlStatementText() );

      int paramIndex = 1;

      for (ADTValuePair adtValuePair : _preparedValues) {
        setValue(stmt, paramIndex, adtValuePair.getGWJdbcType(), adtValuePair.getGWJdbcValue());
        paramIndex++;
      }

      return stmt;
    } catch (SQLException sqle) {
      if (stmt != null) {
        try {
          stmt.close();
        } catch (Throwable t) {
          // Ignore
        }
      }

      throw new DBException(new DisplayKey( "Java.Database.Query.ErrorPreparingStatement" ),
                            new Object[] { getSqlStatementText() }, sqle);
    }
  }

  protected static void addUpdateSQL( StringBuilder sqlBuilder, TableMetadata table, Map valueMap,
                                      boolean ignoreVersionConflicts, SQLDataHolder updateRestriction,
                                      int restrictiveRowLimit )
  {
    IEntityType type = table.getType();
    StringBuilder commentSB = new StringBuilder("/* UPDATECOL:");
    StringBuilder setClauseSB = new StringBuilder( " SET " );
    commentSB.append(table.getTableName() ).append(":");
    sqlBuilder.append( "UPDATE " );

    Iterator iterator = valueMap.entrySet().iterator();
    while( iterator.hasNext() )
    {
      Map.Entry entry = (Map.Entry) iterator.next();
      IEntityPropertyInfo property = (IEntityPropertyInfo) entry.getKey();
      Object fieldValue = entry.getValue();
      DBColumnMetadata column = DBColumnMetadata.getColumn( property );
      // A message is passed only when the bean version field is among the values while conflicts
      // are ignored, because the version column is then also incremented below and would appear
      // twice in SET.
      boolean isBeanVersionField = property.equals( Versionable.BEANVERSION_DYNPROP.get( type ) );
      Assert.check( isBeanVersionField && ignoreVersionConflicts ? "Don't set the bean version field if we're ignoring conflicts" : null );
      commentSB.append(column.getColumnName() ).append(":");
      setClauseSB.append( column.getColumnName() ).append( " = " );

      // Update the column
      String value;
      if( fieldValue instanceof SQLColumnExpression )
      {
        value = ((SQLColumnExpression)fieldValue).getSQLExpression();
      }
      else
      {
        value = "?";
      }

      // The placeholder or expression is wrapped in the database's search-denorm function, so "?"
      // becomes that function applied to "?".
      if ( column.isScalar() && column.asScalar().requiresLinguisticTransform() ) {
        value = getDBSupport().wrapWithSearchDenormFunction(value);
      }

      setClauseSB.append( value );

      // The comma is added only between entries, never after the last one.
      if( iterator.hasNext() )
      {
        setClauseSB.append( ", " );
      }
    }

    if( needToIncVersionNumber( table, ignoreVersionConflicts ) )
    {
      String versionColumn = DBColumnMetadata.getColumn( Versionable.BEANVERSION_DYNPROP.get( type ) ).getColumnName();

      // The comma is added only if some column was already written, so an empty map yields "SET v
      // = v + 1".
      if( !valueMap.keySet().isEmpty() )
      {
        setClauseSB.append( ", " );
      }
      setClauseSB.append( versionColumn ).append( " = " ).append( versionColumn ).append( " + 1" );
      commentSB.append(versionColumn).append(":");
    }
    commentSB.append(": */ ");

    sqlBuilder.append( commentSB.toString()).append( table.getTableName() ).append( setClauseSB.toString() );

    sqlBuilder.append( " WHERE " );

    StringBuilder updateRestrictionText = updateRestriction.getSqlText();
    // For zero or a positive limit, rows are chosen by id through a row-numbered subquery. With
    // 500 this gives "id in (SELECT id FROM (SELECT <rownum> AS rowid1, <idcol> AS id FROM T WHERE
    // <restriction>) chunkalias WHERE chunkalias.rowid1 <= 500)". A limit of 0 leaves out the
    // row-number filter. A negative limit appends the restriction directly.
    if (restrictiveRowLimit >= 0) {
      IEntityPropertyInfo idProperty = table.getType().getIDProperty();
      assert idProperty != null;
      String idColumnName = TableMetadata.getColumnName(idProperty);
      sqlBuilder.append("id in (SELECT id FROM");
      sqlBuilder.append("\n(SELECT ");
      sqlBuilder.append("").append(DatabaseDependencies.getDatabase().getDBSupport().getRowNumFunction(idColumnName));
      sqlBuilder.append(" AS rowid1, ").append(idColumnName).append(" AS id");
      sqlBuilder.append(" FROM ").append(table.getTableName());
      sqlBuilder.append(" WHERE ").append(updateRestrictionText);
      sqlBuilder.append(") chunkalias");
      if (restrictiveRowLimit > 0) {
        sqlBuilder.append(" WHERE chunkalias.rowid1 <= ").append(restrictiveRowLimit);
      }
      sqlBuilder.append(")");
    } else {
      sqlBuilder.append(updateRestrictionText);
    }
  }

  @Override
  @NotNull
  public List<?> getSqlParameterValues() {
    return _preparedValues;
  }

  /**
   * True only when conflicts are ignored and the table's entity type is versionable.
   */
  private static boolean needToIncVersionNumber( TableMetadata table, boolean ignoreVersionConflicts ) {
    return ignoreVersionConflicts && table.getType().isVersionable();
  }
}
