/*
 * Builds one INSERT ... SELECT statement that copies every row matched by a query back into the
 * same table and gives each copy a new ID from one contiguous key range. It also holds the
 * parameters to bind when the statement is prepared. The constructor reads the query's row count
 * and reserves that many IDs. Only if the count is positive does it build the SQL text and the
 * ordered parameter list. prepare binds _preparedValues in list order to placeholders 1..n, so
 * each value must be added in the same order as its "?" appears in the SQL.
 */
package com.elnovio.pl.system.bundle;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DBType;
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

import entity.KeyableBean;

import gw.api.system.PLConfigParameters;
import gw.datatype.GWJdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.jetbrains.annotations.NotNull;

class BulkInsertSelectPreparedStatementHandler extends AbstractPreparedSelectStatementHandler implements PreparedStatementHandler {
  private IEntityType _type;
  private Query _query;
  private Map _fieldValues;
  /**
   * Parameter values in placeholder order: select-list values first, then the WHERE clause values.
   */
  private List<ADTValuePair> _preparedValues;
  private int _count;
  private Set<String> _bulkInsertSelectCardinalityEstimatorHint;

  public BulkInsertSelectPreparedStatementHandler(IEntityType type, Query query, Map fieldValues) {
    super("", 1);

    _bulkInsertSelectCardinalityEstimatorHint = new HashSet<>();
    _type = type;
    _query = query;
    // ensure that all the columns in the statement use the same table alias
    //noinspection ConstantConditions
    ((TableObjectImpl) query.getPrimaryTableObject()).setTableAliasOverride(TableMetadata.getTableMetadata(_type).getTableName());
    _fieldValues = fieldValues;
    _preparedValues = new ArrayList<>();
    // The same count sizes the reserved ID range, so every copied row can get a distinct ID from
    // it.
    _count = _query.getProcessor().getCount();

    // Table names are stored lower-cased, so the hint check in setSqlAndAddPreparedValues matches
    // regardless of case.
    PLConfigParameters.BulkInsertSelectCardinalityEstimatorHint.getValue().forEach(n -> _bulkInsertSelectCardinalityEstimatorHint.add(n.toLowerCase()));

    // With a count of zero no IDs are reserved and no SQL text or parameters are set.
    if (_count > 0) {
      Key startId = DatabaseDependencies.getKeyGenerator().getNextIDRange(_type, _count);
      setSqlAndAddPreparedValues(startId);
    }
  }

  public int getCount() {
    return _count;
  }

  @Override
  public PreparedStatement prepare(Connection conn) {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement(getSqlStatementText());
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
          //ignore
        }
      }
      throw new DBException("Error preparing statement " + getSqlStatementText(), sqle);
    }
  }

  /**
   * Walks the table columns twice, once for the INSERT column list and once for the SELECT list.
   * Both loops must keep or skip the same columns so the positions line up, and the FROM and WHERE
   * clauses read from the same table.
   */
  private void setSqlAndAddPreparedValues(Key startId) {
    DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
    boolean dbmsUsesIdentityColumnsForAutoIncrement = dbSupport.usesIdentityForAutoIncrement();
    TableMetadata tm = TableMetadata.getTableMetadata(_type);
    Collection columns = tm.getColumns();

    StringBuilder sb = new StringBuilder();
    sb.append("INSERT INTO ").append(tm.getTableName()).append(" (");
    for (Iterator columnsIterator = columns.iterator(); columnsIterator.hasNext();) {
      DBColumnMetadata column = (DBColumnMetadata) columnsIterator.next();
      // On databases that fill sequence columns through identity columns, those columns are left
      // out so the database assigns them.
      if (SequencePredicate.INSTANCE.evaluate(column) && dbmsUsesIdentityColumnsForAutoIncrement) {
        continue;
      }
      sb.append(column.getColumnName());
      if (columnsIterator.hasNext()) {
        sb.append(", ");
      }
    }
    sb.append(") ").append("SELECT ");

    String idColName = TableMetadata.getColumnMetadata(KeyableBean.ID_DYNPROP.get(_type)).getColumnName();
    // The new ID is the row number plus one bound parameter. With a start ID of 500 the parameter
    // is 499, so a row number of 1 gives 500 and 2 gives 501.
    final String idValue = "(" + dbSupport.getRowNumFunction(idColName) + " + ?)";
    final String publicIdPrefix = PLConfigParameters.PublicIDPrefix.getValue();
    // The public ID is the configured prefix, a colon and the text form of the same ID expression,
    // so it carries the same number as the new ID.
    final String publicIdValue = dbSupport.getConcatenationSQL(dbSupport.getSQLStringValue(publicIdPrefix + ":", GWJdbcType.VARCHAR),
        dbSupport.getCastIntExpressionToStringSQL(idValue));
    final ADTValuePair startIdValue = new ADTValuePair(PLDataTypes.softentityreference(), (startId.getValue() - 1));

    for (Iterator valuesIterator = columns.iterator(); valuesIterator.hasNext();) {
      DBColumnMetadata column = (DBColumnMetadata) valuesIterator.next();

      if (SequencePredicate.INSTANCE.evaluate(column) && dbmsUsesIdentityColumnsForAutoIncrement) {
        continue;
      }
      IEntityPropertyInfo info = getPropertyInfo(column);

      String value;
      // idValue contains one "?", so the start-ID parameter is added here.
      if (ObjectUtils.equals(info, KeyableBean.ID_DYNPROP.get(_type))) {
        _preparedValues.add(startIdValue);
        value = idValue;
      } else if (ObjectUtils.equals(info, KeyableBean.PUBLICID_DYNPROP.get(_type))) {
        // publicIdValue embeds idValue with its own "?", so the same parameter is added a second
        // time.
        _preparedValues.add(startIdValue);
        value = publicIdValue;
      } else if (_fieldValues.containsKey(info)) {
        Object fieldValue = _fieldValues.get(info);
        // The expression's parameters are appended in the order it returns them, next to its SQL
        // text.
        if (fieldValue instanceof SQLColumnExpression) {
          SQLColumnExpression expression = (SQLColumnExpression) fieldValue;
          for (Object o : expression.getParameters()) {
            ADTValuePair expressionValue = (ADTValuePair) o;
            _preparedValues.add(expressionValue);
          }
          value = expression.getSQLExpression();
        } else {
          // A plain replacement value is bound as one "?" using the column's data type.
          _preparedValues.add(new ADTValuePair(column.getDataType(), fieldValue));
          value = "?";
        }

      } else {
        // Columns with no replacement value copy the source row's value by naming the column.
        value = column.getColumnName();
      }

      sb.append(value);
      if (valuesIterator.hasNext()) {
        sb.append(", ");
      }
    }

    sb.append(" FROM ");
    sb.append(tm.getTableName());
    sb.append(" WHERE ");

    // Aliases are generated after the override set in the constructor, so restriction columns are
    // qualified with the table name and match the un-aliased FROM clause.
    TableAliasGenerator.generate(_query.getPrimaryTableObject());
    SQLDataHolder restriction = RestrictionBuilder.getSQLClauses(dbSupport.getQuerySupport(),
        (DBRestriction) _query.getPrimaryTableObject().getRestriction());
    sb.append(restriction.getSqlText());
    // WHERE values come after all select-list values because the WHERE clause follows the select
    // list in the text.
    _preparedValues.addAll(restriction.getValues());

    // The hint is added only on SQL Server and only for tables named in the configuration.
    if (DBType.getCurrentType().isSQLServer() && _bulkInsertSelectCardinalityEstimatorHint.contains(tm.getTableName().toLowerCase())) {
      sb.append(" OPTION(USE HINT ('FORCE_LEGACY_CARDINALITY_ESTIMATION'))");
    }

    setSqlStatementText(sb.toString());
  }

  /**
   * Looks up the column's property on the entity type first, then on each subtype in turn, and
   * uses the first match. Throws IllegalArgumentException if no type maps the column.
   */
  private IEntityPropertyInfo getPropertyInfo(DBColumnMetadata column) {
    IEntityPropertyInfo info = column.getPropertyInfo(_type);
    if (info == null) {
      for (IEntityType subtype : _type.getAllSubtypes()) {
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

  @Override
  @NotNull
  public List<?> getSqlParameterValues() {
    // Returns the handler's own list, not a copy.
    return _preparedValues;
  }
}
