package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.commons.entity.Bean;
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
import com.elnovio.pl.system.database.sqlhandler.PreparedUpdateStatementHandler;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.transaction.DBLock;

import gw.entity.IEntityType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Exclusive locks a row by performing an update operation on one of its columns.
 */
public class ExclusiveLockPreparedStatementHandler extends AbstractPreparedSelectStatementHandler
    implements PreparedUpdateStatementHandler {
  private List _preparedValues; // population values the sql
  private String _sql; // the update statement we're going to execute

  /**
   * Constructor for creating sql.
   *
   * @param type   the entity type in question
   * @param dbLock a transient copy of the object which knows the unique columns we need to update
   */
  public ExclusiveLockPreparedStatementHandler(IEntityType type,
                                               DBLock dbLock) {
    super("", 1);
    TableMetadata tm = TableMetadata.getTableMetadata(type);
    Collection<DBColumnMetadata> lockColumns = tm.getUniqueColumns();
    // Lockable tables self-assign only the locking column, and other tables self-assign every
    // unique column. Either way the WHERE clause still matches on all unique columns.
    if (tm.isLockable()) {
      lockColumns = Collections.singletonList(
          DBColumnMetadata.getColumn(Bean.LOCKINGCOLUMN_DYNPROP.get(type))
      );
    }
    Query q = buildUniqueKeyQuery(tm, dbLock);
    ((TableObjectImpl) q.getPrimaryTableObject()).setTableAliasOverride(tm.getTableName());
    // This runs after the alias override, so column references name the physical table that the
    // UPDATE statement uses.
    SQLDataHolder sqlClauses = RestrictionBuilder.getSQLClauses(DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport(), (DBRestriction) q.getPrimaryTableObject().getRestriction());
    _sql = buildLockSQL(tm, lockColumns, sqlClauses);
    this.setSql(_sql); // for Connection.prepareStatement(String)
    _preparedValues = sqlClauses.getValues(); // for filling in "?"'s
  }

  @Override
  public List getValuesForDebugging() {
    return _preparedValues;
  }

  @Override
  public SQLDebugWrapper getSQLDebugWrapper() {
    return new SQLDebugWrapper(_sql,
        new SimpleParameterDebugWrapper(getValuesForDebugging()));
  }

  /**
   * Prepares the lock statement and binds the unique key values.
   */
  public PreparedStatement prepare(Connection conn) {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement(_sql);

      int paramIndex = 1;

      // Populate the parameters
      for (Object _preparedValue : _preparedValues) {
        ADTValuePair adtValuePair = (ADTValuePair) _preparedValue;
        setValue(stmt, paramIndex, adtValuePair.getType(), adtValuePair.getValue());
        paramIndex++;
      }

      return (stmt);
    } catch (SQLException sqle) {
      // On failure the caller never receives the statement, so it is closed here. Close errors are
      // ignored so that the SQLException is the one wrapped.
      if (stmt != null) {
        try {
          stmt.close();
        } catch (Throwable t) {
          //noop
        }
      }
      throw new DBException(PLDisplayKeys.Java_Database_Query_ErrorPreparingStatement, new Object[]{_sql}, sqle);
    }
  }

  /**
   * Builds a query matching all of the lock's unique key values.
   *
   * @return Query object
   */
  private Query buildUniqueKeyQuery(TableMetadata type, DBLock dbLock) {
    Query q = new QueryImpl(type.getType().getRootType());

    // Add restriction for each unique key
    List uniqueColumns = type.getUniqueColumns();
    // The unique keys are ANDed, so only the row that matches all of them is updated and locked.
    Restriction keyRestriction = q.getPrimaryTableObject().getRestriction();
    for (Object uniqueColumn : uniqueColumns) {
      DBColumnMetadata columnMetadata = (DBColumnMetadata) uniqueColumn;
      // The value is looked up by the property for dbLock's own type, and a key absent from the
      // value map yields null.
      keyRestriction.compareEquals(columnMetadata.getPropertyInfo(dbLock.getType()), dbLock.getValueMap().get(columnMetadata.getPropertyInfo(dbLock.getType())), true);
    }
    //Include retired beans and temporary branches so that the uniqueness constraints are observed.
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    q.getPrimaryTableObject().getRestriction().setFindTemporaryBranches(true);

    return q;
  }


  private String buildLockSQL(TableMetadata table,
                              Collection<DBColumnMetadata> columns,
                              SQLDataHolder updateRestriction) {
    StringBuffer sb = new StringBuffer();

    // build from rest of sql
    sb.append("UPDATE ").append(table.getTableName())
        .append(" SET ");
    Iterator iterator = columns.iterator();
    while (iterator.hasNext()) {
      DBColumnMetadata columnMetadata = (DBColumnMetadata) iterator.next();
      // assign the column to itself;
      // we only need the side effect of exclusive locking the row
      sb.append(columnMetadata.getColumnName()).append(" = ").append(columnMetadata.getColumnName());
      // The separator goes only between columns, so two columns give "A = A, B = B".
      if (iterator.hasNext()) {
        sb.append(", ");
      }
    }
    sb.append(" WHERE ");

    sb.append(updateRestriction.getSqlText());

    return sb.toString();
  }

  /**
   * The updated row count is not checked, so zero matching rows is not an error here.
   */
  public void postExecuteUpdate(int numRows) {
    // noop
  }


}
