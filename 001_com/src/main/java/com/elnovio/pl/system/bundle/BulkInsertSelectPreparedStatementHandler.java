package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.Sourceable;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBSupport;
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

import gw.api.system.PLConfigParameters;
import gw.datatype.JdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * Prepared Update Statement Handler for insert select statements.
 */
class BulkInsertSelectPreparedStatementHandler extends AbstractPreparedSelectStatementHandler implements PreparedUpdateStatementHandler {

  private IEntityType _type;
  private Query _query;
  private Map _fieldValues;
  private List<ADTValuePair> _preparedValues;
  private int _count;

  /**
   * constructs the preparedstatement handler
   * @param type the type of object being inserted
   * @param query the query to find values from
   * @param fieldValues the values to set on the inserted rows, keyed by property
   */
  public BulkInsertSelectPreparedStatementHandler(IEntityType type, Query query, Map fieldValues) {
    // The SQL starts empty and is filled in only when rows match, so with a count of zero `_sql`
    // stays "".
    super("", 1);
    _type = type;
    _query = query;
    // Bypass all joins. We only need to query columns on the database we intend to update.
    ((TableObjectImpl)query.getPrimaryTableObject()).setTableAliasOverride(TableMetadata.getTableMetadata(_type).getTableName());
    _fieldValues = fieldValues;
    _preparedValues = new ArrayList<ADTValuePair>();
    // This count sizes the reserved id range, so it must be read before any ids are generated.
    _count = _query.getProcessor().getCount();

    // If rows need to be updated, prepare the SQL by constructing the insert select statement
    if (_count > 0) {
      // Reserves `_count` consecutive ids starting at `startId`, one for each row the select will
      // produce.
      Key startId = DatabaseDependencies.getKeyGenerator().getNextIDRange(_type, _count);
      setSqlAndAddPreparedValues(startId);
    }
  }

  /**
   * Gets the number of rows to be inserted
   * @return the number of rows to be inserted
   */
  public int getCount() {
    return _count;
  }

  /**
   * Prepares the database statement and sets all values
   * From the list of ADTValuePairs
   * @param conn the database connection to prepare statement on
   * @return the prepared statement
   */
  @Override
  public PreparedStatement prepare(Connection conn) {
    // Parameters are bound from 1 in `_preparedValues` order, which must match the order of the ?
    // marks in `_sql`.
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement(_sql);
      int paramIndex = 1;
      for(ADTValuePair adtValuePair : _preparedValues) {
        setValue(stmt, paramIndex, adtValuePair.getType(), adtValuePair.getValue());
        paramIndex++;
      }
      return stmt;
    } catch (SQLException sqle) {
      // A close failure is ignored so that the original SQLException is the one reported.
      if (stmt != null) {
        try {
          stmt.close();
        } catch (Throwable t) {
          // do nothing 
        }
      }
      throw new DBException("Error preparing statement " + _sql, sqle);
    }
  }

  /**
   * Nothing to do after the update has been executed.
   * @param numRows the number of rows affected
   */
  @Override
  public void postExecuteUpdate(int numRows) {
    // We dont care
  }

  /**
   * Debugging information to be displayed to user about the statement
   * @return the prepared values
   */
  @Override
  public List getValuesForDebugging() {
    // Returns the live list, holding the select-list values followed by the restriction values.
    return _preparedValues;
  }

  /**
   * Gets the SQL as configured for debugging mode.
   * @return SQLDebugWrapper
   */
  @Override
  public SQLDebugWrapper getSQLDebugWrapper() {
    return new SQLDebugWrapper(_sql,
            new SimpleParameterDebugWrapper(getValuesForDebugging()));
  }

  /**
   * Builds an INSERT ... SELECT that copies every row matched by the query back into the same
   * table. Id, publicID and the given field values are replaced; all other columns are copied as
   * they are.
   */
  private void setSqlAndAddPreparedValues(Key startId) {
    DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
    boolean dbSupportsIdentityColumns = dbSupport.supportsIdentity();

    TableMetadata tm = TableMetadata.getTableMetadata(_type);
    Collection columns = tm.getColumns();
    StringBuffer sb = new StringBuffer();
    sb.append("INSERT INTO ").append(tm.getTableName()).append(" (");
    // Insert columns
    for (Iterator columnIterator = columns.iterator(); columnIterator.hasNext();) {
      DBColumnMetadata column =  (DBColumnMetadata) columnIterator.next();
      // Sequence columns are filled by the database when it supports identity columns
      if (SequencePredicate.INSTANCE.evaluate(column) && dbSupportsIdentityColumns) {
       continue;
      }
      sb.append(column.getColumnName());
      if (columnIterator.hasNext()) {
        sb.append(", ");
      }
    }
    // Insert values from other table
    sb.append(") SELECT ");
    String idColName = TableMetadata.getColumnMetadata(Keyable.ID_DYNPROP.get(_type)).getColumnName();
    // Each use of this expression brings its own ? mark. That is why `startIdValue` is added once
    // for the id column and once more for publicID, which embeds it.
    String idValue = "(" + dbSupport.getRowNumFunction(idColName) + " + ?)";
    String publicIdPrefix = PLConfigParameters.PublicIDPrefix.getValue();
    // The publicID is the configured prefix, a colon, then the new id; prefix "ab" and id 1000
    // give "ab:1000".
    String publicIdValue = dbSupport.getConcatenationSQL(dbSupport.getSQLStringValue(publicIdPrefix + ":", JdbcType.VARCHAR),
        dbSupport.getCastIntExpressionToStringSQL(idValue));
    // This binds `startId - 1`, so row numbers 1..n yield ids `startId`..`startId + n - 1`. For
    // example, `startId` 1000 and 3 rows give 1000, 1001 and 1002, the range reserved in the
    // constructor.
    ADTValuePair startIdValue = new ADTValuePair(PLDataTypes.integer(), startId.getValue() - 1);
    // Add the columns and their values to this insert-select
    for (Iterator valueColumnIterator = columns.iterator(); valueColumnIterator.hasNext();) {
      DBColumnMetadata column =  (DBColumnMetadata) valueColumnIterator.next();
      // Sequence columns are filled by the database when it supports identity columns
      if (SequencePredicate.INSTANCE.evaluate(column) && dbSupport.supportsIdentity()) {
       continue;
      }
      String value = null;
      IEntityPropertyInfo info = getPropertyInfo(column);
      if (ObjectUtils.equals(info, Keyable.ID_DYNPROP.get(_type))) {
        _preparedValues.add(startIdValue);
        value = idValue;
      // Generate publicID to match pattern
      } else if (ObjectUtils.equals(info, Sourceable.PUBLICID_DYNPROP.get(_type))) {
        _preparedValues.add(startIdValue);
        value = publicIdValue;
      } else if (_fieldValues.containsKey(info)) {
        // A value is given for this field: an SQL expression is inlined,
        // any other value is added as part of the prepared statement.
        Object fieldValue = _fieldValues.get(info);
        if(fieldValue instanceof SQLColumnExpression) {
          // Setup the expression for this type, it's context is the current table
          SQLColumnExpression expression = (SQLColumnExpression)fieldValue;
          // The expression's parameters are added in their own order, at the point where its SQL
          // text is inlined, so the ? marks stay in order.
          for(Object o : expression.getParameters()) {
            ADTValuePair expressionValue = (ADTValuePair)o;
            _preparedValues.add(expressionValue);
          }
          value = expression.getSQLExpression();
        } else {
          _preparedValues.add(new ADTValuePair(column.getDataType(), fieldValue));
          value = "?";
        }
      } else {
        // No value was given, so the column name copies the source row's current value.
        value = column.getColumnName();
      }
      sb.append(value);
      if (valueColumnIterator.hasNext()) {
        sb.append(", ");
      }
    }
    sb.append(" FROM ");

    // Selecting from the same table, named by its table name, matches the alias override set in
    // the constructor, so the restriction's column references resolve here.
    sb.append(tm.getTableName());
    sb.append(" WHERE ");

    SQLDataHolder restriction = RestrictionBuilder.getSQLClauses(dbSupport.getQuerySupport(), (DBRestriction)_query.getPrimaryTableObject().getRestriction());
    sb.append(restriction.getSqlText());
    // The restriction's ? marks come after all select-list marks, so their values go last.
    _preparedValues.addAll(restriction.getValues());

    setSql(sb.toString());
  }

  /**
   * Looks the column up on the type first, then on each subtype in iteration order, taking the
   * first match. A column found on none of them throws IllegalArgumentException.
   */
  private IEntityPropertyInfo getPropertyInfo(DBColumnMetadata column) {
    IEntityPropertyInfo info = column.getPropertyInfo(_type);
    if (info == null) {
      for (Iterator subtypeIterator = _type.getAllSubtypes().iterator(); subtypeIterator.hasNext();) {
        IEntityType subtype =  (IEntityType) subtypeIterator.next();
        info = column.getPropertyInfo(subtype);
        if (info != null) {
          break;
        }
      }
    }
    if (info == null) {
      throw new IllegalArgumentException("Column not found? " + column.getColumnName());
    }
    return info;
  }
}
