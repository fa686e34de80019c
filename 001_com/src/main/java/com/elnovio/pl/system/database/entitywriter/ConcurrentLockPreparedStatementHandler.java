/*
 * Builds and prepares a row-locking SELECT ... FOR UPDATE statement for one DBLock. The
 * constructor builds a query on the lock type's root type that matches the lock's values on the
 * table's unique columns. RestrictionBuilder turns that query's restriction into WHERE text and an
 * ordered value list. buildSelectForUpdate then wraps the text in the database support's
 * select-for-update form, honouring noWait. prepare later binds the stored values to the statement
 * by position, so the value list and the WHERE text must come from the same SQLDataHolder.
 */
package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.database.SimpleParameterDebugWrapper;
import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.RestrictionBuilder;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedSelectStatementHandler;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.transaction.DBLock;

import gw.entity.IEntityPropertyInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Prepared statement for SELECT FOR UPDATE lock.
 */
public class ConcurrentLockPreparedStatementHandler extends AbstractPreparedSelectStatementHandler {

  /**
   * ADTValuePair entries taken from the SQLDataHolder, bound by prepare in list order starting at
   * parameter index 1.
   */
  private List _preparedValues;

  /**
   * Builds the SELECT FOR UPDATE statement for the given lock
   */
  public ConcurrentLockPreparedStatementHandler(DBLock lock, boolean noWait) {
    // The real SQL depends on the lock query built below, so the superclass gets an empty string
    // here and setSql replaces it once the statement text exists.
    super("", 1);
    Query q = buildUniqueKeyQuery(lock);
    ((TableObjectImpl) q.getPrimaryTableObject()).setTableAliasOverride(TableMetadata.getTableMetadata(lock.getType()).getTableName());
    SQLDataHolder sqlClauses = RestrictionBuilder.getSQLClauses(
        DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport(),
        (DBRestriction) q.getPrimaryTableObject().getRestriction());
    _sql = buildSelectForUpdate(lock, sqlClauses, noWait);
    setSql(_sql);
    // Kept from the same holder as the SQL text so the value order matches the text that prepare
    // binds against.
    _preparedValues = sqlClauses.getValues();
  }

  /**
   * Gets the prepared values.
   */
  public List getValuesForDebugging() {
    return _preparedValues;
  }

  public SQLDebugWrapper getSQLDebugWrapper() {
    // Pairs the final SQL with the bound values so both can be shown together.
    return new SQLDebugWrapper(_sql, new SimpleParameterDebugWrapper(getValuesForDebugging()));
  }

  /**
   * Prepares the statement
   */
  public PreparedStatement prepare(Connection conn) {
    PreparedStatement stmt = null;
    try {
      // stmt stays null until prepareStatement succeeds, which the catch block relies on before
      // closing.
      stmt = conn.prepareStatement(_sql);
      int paramIndex = 1;

      Iterator additionalColumnsIt = _preparedValues.iterator();
      while (additionalColumnsIt.hasNext()) {
        ADTValuePair adtValuePair = (ADTValuePair) additionalColumnsIt.next();
        setValue(stmt, paramIndex, adtValuePair.getType(), adtValuePair.getValue());
        paramIndex++;
      }
      return stmt;
    } catch (SQLException sqle) {
      // A failure while closing is swallowed so the DBException carries the original SQLException.
      if (stmt != null) {
        try {
          stmt.close();
        } catch (Throwable t) {
          // nothing
        }
      }
      throw new DBException("Error preparing statement " + _sql, sqle);
    }
  }

    /**
   * Builds the FOR UPDATE SELECT statement
   */
  private static String buildSelectForUpdate(DBLock lock, SQLDataHolder data, boolean noWait) {
    StringBuffer selectThruFromSB = new StringBuffer();
    StringBuffer selectColumnsSB = new StringBuffer();
    selectThruFromSB.append("SELECT ");
    // A lockable column selects just that column. Otherwise every property key of the value map is
    // selected, comma-joined with no trailing comma, e.g. two keys give "COL1,COL2".
    if (lock.getLockableColumn() != null) {
      DBColumnMetadata column = DBColumnMetadata.getColumn(lock.getLockableColumn());
      selectColumnsSB.append(column.getColumnName());
    } else {
      Iterator iterator = lock.getValueMap().keySet().iterator();
      while (iterator.hasNext()) {
        IEntityPropertyInfo entityProperty = (IEntityPropertyInfo) iterator.next();
        selectColumnsSB.append(DBColumnMetadata.getColumn(entityProperty).getColumnName());
        if(iterator.hasNext()) {
          selectColumnsSB.append(",");
        }
      }
    }
    selectThruFromSB.append(selectColumnsSB.toString());
    selectThruFromSB.append(" FROM ").
            append(TableMetadata.getTableMetadata(lock.getType()).getTableName());
    StringBuffer whereSB = new StringBuffer();
    whereSB.append(" WHERE ");
    whereSB.append(data.getSqlText());
    // The SELECT..FROM part, the bare column list and the WHERE part go in separately so the
    // database support can assemble its own locking syntax.
    return getDBSupport().getSelectForUpdateSQL(selectThruFromSB.toString(), selectColumnsSB.toString(), whereSB.toString(), noWait);
  }

  /**
   * Matches a row only if every one of the table's unique columns equals the lock's value for it,
   * querying on the root type. Retired beans and temporary branches are included so those rows can
   * still be locked.
   */
  private Query buildUniqueKeyQuery(DBLock lock) {
    TableMetadata type = TableMetadata.getTableMetadata(lock.getType());
    // Queries on the root type even when the lock names a subtype.
    Query q = new QueryImpl(type.getType().getRootType());

    List uniqueColumns = type.getUniqueColumns();
    // Restrict on all the unique keys together (AND)
    Restriction keyRestriction = q.getPrimaryTableObject().getRestriction();
    for (Iterator uniqueColIt = uniqueColumns.iterator(); uniqueColIt.hasNext();) {
        DBColumnMetadata columnMetadata = (DBColumnMetadata) uniqueColIt.next();
      // Looks up each unique column's value in the lock's value map by property info. For example,
      // unique columns A and B add two equality comparisons, giving two bound values.
      keyRestriction.compareEquals(columnMetadata.getPropertyInfo(lock.getType()), lock.getValueMap().get(columnMetadata.getPropertyInfo(lock.getType())), true);
    }
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    q.getPrimaryTableObject().getRestriction().setFindTemporaryBranches(true);
    return q;
  }
}
