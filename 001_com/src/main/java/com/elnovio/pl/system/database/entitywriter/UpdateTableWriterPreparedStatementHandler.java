/*
 * Builds and binds one UPDATE for a single physical table from a property-value map, an update
 * query whose restriction becomes the WHERE clause, and flags for version bumping and chunking.
 * The constructor fixes both the SQL text and a parameter list whose order must match the
 * placeholders: SET values first in map order, then the restriction's values. prepare binds that
 * list onto a JDBC PreparedStatement. create returns null when there is nothing to write, and
 * callers must check for it.
 */
package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Versionable;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.database.SimpleParameterDebugWrapper;
import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.RestrictionBuilder;
import com.elnovio.pl.system.database.impl.SQLColumnExpression;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.predicate.SequencePredicate;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedSelectStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedUpdateStatementHandler;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.util.Assert;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UpdateTableWriterPreparedStatementHandler extends AbstractPreparedSelectStatementHandler implements PreparedUpdateStatementHandler {
  private Query _updateRestriction;
  private List _preparedValues = new ArrayList();
  private TableMetadata _physicalTable;
  private Map _values;
  private Query _uniqueKeyQuery;

  public static UpdateTableWriterPreparedStatementHandler create(TableMetadata physicalTable, Map values, Query updateQuery,
                                                                Query uniqueKeyQuery, boolean ignoreVersionConflicts, int chunkSize) {
    // An empty map with no version bump would leave SET empty, so no handler is made.
    if (values.size() > 0 || needToIncVersionNumber(physicalTable, ignoreVersionConflicts)) {
      return new UpdateTableWriterPreparedStatementHandler(physicalTable, values, updateQuery, uniqueKeyQuery, ignoreVersionConflicts, chunkSize);
    }
    return null;
  }

  private UpdateTableWriterPreparedStatementHandler(TableMetadata physicalTable, Map values, Query updateQuery, Query uniqueKeyQuery, boolean ignoreVersionConflicts, int chunkSize) {
    // The SQL depends on the restriction rendered below, so an empty string is passed now and
    // replaced through setSql.
    super("", 1);

    _physicalTable = physicalTable;
    _values = values;
    _uniqueKeyQuery = uniqueKeyQuery;

    for (Iterator columnsIt = _values.entrySet().iterator(); columnsIt.hasNext();) {
      Map.Entry entry = (Map.Entry) columnsIt.next();

      IEntityPropertyInfo property = (IEntityPropertyInfo) entry.getKey();
      Object fieldValue = entry.getValue();

      DBColumnMetadata info = DBColumnMetadata.getColumn(property);

      if (!SequencePredicate.INSTANCE.evaluate(info)) {
        if (fieldValue instanceof SQLColumnExpression) {
          // A case-insensitive column appears twice in SET, inside the denorm function and plain,
          // so its parameters are added twice; an expression with 2 parameters on such a column
          // adds 4 values.
          int copies = info.isScalar() && info.asScalar().isSupportsCaseInsensitiveSearch() ? 2 : 1;
          for (int i = 0; i < copies; i++) {
            for (Object o : ((SQLColumnExpression) fieldValue).getParameters()) {
              ADTValuePair expressionValue = (ADTValuePair) o;
              _preparedValues.add(expressionValue);
            }
          }
        } else {
          _preparedValues.add(new ADTValuePair(info.getDataType(), fieldValue));
          if (info.isScalar() && info.asScalar().isSupportsCaseInsensitiveSearch()) {
            _preparedValues.add(new ADTValuePair(info.getDataType(), fieldValue));
          }
        }
      }
    }

    ((TableObjectImpl) updateQuery.getPrimaryTableObject()).setTableAliasOverride(physicalTable.getTableName());
    // The alias override must come before rendering so the WHERE text names the physical table;
    // its values follow the SET values, matching their place after WHERE.
    SQLDataHolder updateRestriction = RestrictionBuilder.getSQLClauses(DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport(), (DBRestriction) updateQuery.getPrimaryTableObject().getRestriction());
    _preparedValues.addAll(updateRestriction.getValues());

    setSql(buildUpdateSQL(physicalTable, values, ignoreVersionConflicts, updateRestriction, chunkSize));
    _updateRestriction = updateQuery;
  }

  /**
   * Ignores its arguments and returns the stored update query.
   */
  protected Query createUniqueUpdateQuery(TableMetadata tm, Bean bean) {
    return _updateRestriction;
  }

  @Override
  public List getValuesForDebugging() {
    return _preparedValues;
  }

  @Override
  public SQLDebugWrapper getSQLDebugWrapper() {
    return new SQLDebugWrapper(_sql, new SimpleParameterDebugWrapper(getValuesForDebugging()));
  }

  @Override
  public PreparedStatement prepare(Connection conn) {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement(_sql);

      // JDBC parameters are 1-based and bound strictly in _preparedValues order.
      int paramIndex = 1;
      for (Iterator additionalColumnsIt = _preparedValues.iterator(); additionalColumnsIt.hasNext();
           paramIndex++) {
        ADTValuePair adtValuePair = (ADTValuePair) additionalColumnsIt.next();

        setValue(stmt, paramIndex, adtValuePair.getType(), adtValuePair.getValue());
      }

      return stmt;
    } catch (SQLException sqle) {
      // Any error from close is swallowed so the DBException keeps the original SQLException and
      // the SQL text.
      if (stmt != null) {
        try {
          stmt.close();
        } catch (Throwable t) {
        }
      }
      throw new DBException("Error preparing statement " + _sql, sqle);
    }
  }

  /**
   * Example: one case-insensitive property on a versionable table, conflicts ignored, chunkSize
   * -1, gives "UPDATE <table> SET <ci column> = <denorm>(?), <column> = ?, <version> = <version> +
   * 1 WHERE <restriction>".
   */
  protected static String buildUpdateSQL(TableMetadata table, Map valueMap, boolean ignoreVersionConflicts,
                                         SQLDataHolder updateRestriction, int chunkSize) {
    IEntityType type = table.getType();

    StringBuffer sb = new StringBuffer();

    sb.append("UPDATE ").append(table.getTableName()).append(" SET ");
    for (Iterator iterator = valueMap.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry entry = (Map.Entry) iterator.next();

      IEntityPropertyInfo property = (IEntityPropertyInfo) entry.getKey();

      Object fieldValue = entry.getValue();

      DBColumnMetadata column = DBColumnMetadata.getColumn(property);

      boolean isBeanVersionField = (property.equals(Versionable.BEANVERSION_DYNPROP.get(type)));
      Assert.check(isBeanVersionField && ignoreVersionConflicts ? "Don't set the bean version field if we're ignoring conflicts" : null);

      if (column.isScalar() && column.asScalar().isSupportsCaseInsensitiveSearch()) {
        sb.append(column.asScalar().getCaseInsensitiveColumn().getColumnName()).append(" = ");

        sb.append(getDBSupport().getSearchDenormFunction()).append('(');
        if (fieldValue instanceof SQLColumnExpression) {
          sb.append(((SQLColumnExpression) fieldValue).getSQLExpression());
        } else {
          sb.append("?");
        }
        sb.append(')');
        sb.append(", ");
      }

      sb.append(column.getColumnName()).append(" = ");
      if (fieldValue instanceof SQLColumnExpression) {
        sb.append(((SQLColumnExpression) fieldValue).getSQLExpression());
      } else {
        sb.append("?");
      }
      // Commas go only between entries; the version clause adds its own leading comma when the map
      // is not empty.
      if (iterator.hasNext()) {
        sb.append(", ");
      }
    }

    if (needToIncVersionNumber(table, ignoreVersionConflicts)) {
      String versionColumn = DBColumnMetadata.getColumn(Versionable.BEANVERSION_DYNPROP.get(type)).getColumnName();
      if (!valueMap.keySet().isEmpty()) {
        sb.append(", ");
      }
      sb.append(versionColumn).append(" = ").append(versionColumn).append(" + 1"); // bump bean version number
    }

    sb.append(" WHERE ");

    StringBuffer updateRestrictionText = updateRestriction.getSqlText();

    // A chunkSize of 0 or more nests the restriction in a subquery that numbers matching rows: 500
    // keeps row numbers up to 500, 0 keeps all, and -1 uses the restriction directly.
    if (chunkSize >= 0) {
      IEntityPropertyInfo idProperty = table.getType().getIDProperty();
      assert idProperty != null;
      String idColumnName = TableMetadata.getColumnName(idProperty);

      sb.append("id in (SELECT id FROM\n(SELECT ");
      sb.append("").append(DatabaseDependencies.getDatabase().getDBSupport().getRowNumFunction(idColumnName)).append(" AS rowid1, ").append(idColumnName).append(" AS id");
      sb.append(" FROM ").append(table.getTableName());
      sb.append(" WHERE ").append(updateRestrictionText);
      sb.append(") chunkalias");
      if (chunkSize > 0) {
        sb.append(" WHERE chunkalias.rowid1 <= ").append(chunkSize);
      }
      sb.append(")");
    } else {
      sb.append(updateRestrictionText);
    }

    return sb.toString();
  }

  @Override
  public void postExecuteUpdate(int numRows) {
    //do nothing.
  }

  /**
   * Both create and buildUpdateSQL call this, so whether a handler is made and whether SET bumps
   * the version always agree.
   */
  private static boolean needToIncVersionNumber(TableMetadata table, boolean ignoreVersionConflicts) {
    return ignoreVersionConflicts && table.getType().isVersionable();
  }
}
