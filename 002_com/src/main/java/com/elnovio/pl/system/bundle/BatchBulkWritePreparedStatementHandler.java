/*
 * Runs one parametrized UPDATE for many rows through JDBC batching. The constructor builds the SQL
 * once from the update clauses and predicates. For editable entities it adds update-user and
 * update-time columns, and for versionable ones a bean-version increment. prepare then binds each
 * BatchUpdateRow and adds it to the batch. setValues and getParametersDebugString must follow the
 * placeholder order of buildSQLString: clause parameters, update user, update time twice, id, then
 * predicate parameters.
 */
package com.elnovio.pl.system.bundle;

import com.google.common.base.Joiner;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedUpdateStatementHandler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.datatype.JdbcType;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import entity.Editable;
import entity.Versionable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Run an UPDATE statement in batch mode: The SET and {@code WHERE} clauses are built from
 * {@code BatchUpdateClause}s and {@code BatchUpdatePredicate}s, while each row's values are passed in
 * as prepared statement parameters.
 */
class BatchBulkWritePreparedStatementHandler extends AbstractPreparedStatementHandler implements PreparedUpdateStatementHandler {
  private final IEntityType _entity;
  private final List<BatchUpdateClause> _updateClauses;
  private final List<BatchUpdatePredicate> _predicates;
  private final List<BatchUpdateRow> _rows;
  /**
   * Both values are captured once at construction, so every row in the batch gets the same update
   * user and time.
   */
  private final Key _updateUserId;
  private final Date _updateTime;

  BatchBulkWritePreparedStatementHandler(IEntityType entity,
      List<BatchUpdateClause> updateClauses,
      List<BatchUpdatePredicate> predicates, List<BatchUpdateRow> rows) {
    // The SQL must exist before the fields are set because super needs it; this is why
    // buildSQLString is static and takes its inputs as arguments.
    super(buildSQLString(entity, updateClauses, predicates));
    _entity = entity;
    _updateClauses = updateClauses;
    _predicates = predicates;
    _rows = rows;
    _updateUserId = PLDependencies.getCommonDependencies().getCurrentUserID();
    _updateTime = PLDependencies.getCommonDependencies().getTimestamp();
  }

  /**
   * Creates a UPDATE query of the form:
   * <pre>
   *  UPDATE \/* UPDATECOL:clauses ::*\/
   *         tableName
   *     SET unescapedColumnName = expression,
   *         ...
   *   WHERE id = ?
   *     AND <em>expressions</em>
   * </pre>
   *
   * @param entity The update table
   * @param updateClauses A list of expressions defining the update
   * @param predicates The qualifying predicates
   * @return The constructed UPDATE statement
   */
  private static String buildSQLString(IEntityType entity, List<BatchUpdateClause> updateClauses,
      List<BatchUpdatePredicate> predicates) {
    StringBuilder buf = new StringBuilder();

    buf.append("UPDATE ");
    buildUpdateTableWithComment(buf, entity, updateClauses);
    buf.append(" SET ");
    buildSetClauses(buf, entity, updateClauses);
    buf.append(" WHERE ");
    buildPredicates(buf, entity, predicates);
    return buf.toString();
  }

  /**
   * Builds the table and update comment and inserts it into the SQL UPDATE statement string.
   * @param buf Buffer into which we're inserting the comment
   * @param entity The update table
   * @param updateClauses A list of expressions defining the update
   */
  private static void buildUpdateTableWithComment(StringBuilder buf, IEntityType entity,
      List<BatchUpdateClause> updateClauses) {
    buf.append("/* UPDATECOL:");
    buf.append(TableMetadata.getTableName(entity));
    for (BatchUpdateClause update : updateClauses) {
      buf.append(":").append(TableMetadata.getColumnName(update.getProperty()));
    }
    // These editable and versionable checks mirror those in buildSetClauses, so the comment names
    // exactly the columns that are set.
    if (InternalMethods.asIEntityTypeInternal(entity).isEditable()) {
      buf.append(":").append(TableMetadata.getColumnName(Editable.UPDATEUSER_DYNPROP.get(entity)));
      buf.append(":").append(TableMetadata.getColumnName(Editable.UPDATETIME_DYNPROP.get(entity)));
    }
    if (entity.isVersionable()) {
      buf.append(":").append(TableMetadata.getColumnName(Versionable.BEANVERSION_DYNPROP.get(entity)));
    }
    buf.append(":: */ ");
    buf.append(TableMetadata.getTableName(entity));
  }

  private static void buildSetClauses(StringBuilder buf, IEntityType entity, List<BatchUpdateClause> updateClauses) {
    ArrayList<String> setClauses = Lists.newArrayList();

    for (BatchUpdateClause updateClause : updateClauses) {
      // The expression is inserted verbatim; setValues binds its ? placeholders using the count
      // from getParameterTypes.
      setClauses.add(TableMetadata.getColumnName(updateClause.getProperty()) + " = " + updateClause.getExpression());
    }

    if (InternalMethods.asIEntityTypeInternal(entity).isEditable()) {
      setClauses.add(TableMetadata.getColumnName(Editable.UPDATEUSER_DYNPROP.get(entity)) + " = ?");
      // The CASE expression holds two placeholders, and setValues binds the same timestamp to both
      // of them.
      setClauses.add(TableMetadata.getColumnName(Editable.UPDATETIME_DYNPROP.get(entity)) + " = " +
          getDBSupport().buildSearchedCaseExpression(
              // case when updateTime >= createTime then updateTime else createTime end
              Arrays.asList(new Pair[]{Pair.of("? >= " + TableMetadata.getColumnName(Editable.CREATETIME_DYNPROP.get(entity)), "?")}),
              TableMetadata.getColumnName(Editable.CREATETIME_DYNPROP.get(entity))));
    }

    if (entity.isVersionable()) {
      // The version is incremented inside SQL, so no parameter is bound for it.
      setClauses.add(TableMetadata.getColumnName(Versionable.BEANVERSION_DYNPROP.get(entity))
        + " = " + TableMetadata.getColumnName(Versionable.BEANVERSION_DYNPROP.get(entity)) + " + 1");
    }

    Joiner.on(", ").appendTo(buf, setClauses);
  }

  private static void buildPredicates(StringBuilder buf, IEntityType entity, List<BatchUpdatePredicate> predicates) {
    // The id test always comes first in WHERE, so the id is bound before any predicate parameter.
    buf.append(TableMetadata.getColumnName(Keyable.ID_DYNPROP.get(entity))).append(" = ?");

    for (BatchUpdatePredicate predicate : predicates) {
      buf.append(" AND ").append(predicate.getExpression());
    }
  }

  @Override
  public PreparedStatement prepare(Connection conn) {
    PreparedStatement stmt;
    try {
      // Throwables.propagate rethrows the checked SQLException wrapped in a RuntimeException.
      stmt = conn.prepareStatement(getSQLString());
    } catch (SQLException e) {
      throw Throwables.propagate(e);
    }

    // Each row binds a full parameter set, then addBatch queues it. On failure the statement is
    // closed before rethrowing, and a close failure is only logged so the original exception is
    // the one that surfaces.
    for (BatchUpdateRow row : _rows) {
      try {
        setValues(stmt, row);
        stmt.addBatch();
      } catch (SQLException e) {
        try {
          stmt.close();
        } catch (SQLException closeException) {
          PLLoggerCategory.SERVER_DATABASE.error("Could not close statement", closeException);
        }
        throw Throwables.propagate(e);
      }
    }

    // The returned statement is still open and holds every row's batch entry.
    return stmt;
  }

  private void setValues(PreparedStatement stmt, BatchUpdateRow row) throws SQLException {
    // JDBC parameter indexes start at 1.
    int parameterIndex = 1;
    // One iterator serves the whole row: clause parameters take values first, then predicate
    // parameters take the rest. If a row holds too few values, next() throws
    // NoSuchElementException. Example: with one single-parameter clause, an editable entity and
    // one single-parameter predicate, index 1 takes the clause value, 2 the user, 3 and 4 the
    // time, 5 the id and 6 the predicate value.
    Iterator<Object> rowValueIter = row.getValues().iterator();

    for (BatchUpdateClause updateClause : _updateClauses) {
      for (IDataType parameterType : updateClause.getParameterTypes()) {
        setValue(stmt, parameterIndex++, parameterType, rowValueIter.next());
      }
    }

    if (InternalMethods.asIEntityTypeInternal(_entity).isEditable()) {
      // The update user comes first, then the timestamp twice for the two CASE placeholders,
      // matching the SET order.
      setValue(stmt, parameterIndex++, DataTypes.get(Editable.UPDATEUSER_DYNPROP.get(_entity)), _updateUserId);
      setValue(stmt, parameterIndex++, DataTypes.get(Editable.UPDATETIME_DYNPROP.get(_entity)), _updateTime);
      setValue(stmt, parameterIndex++, DataTypes.get(Editable.UPDATETIME_DYNPROP.get(_entity)), _updateTime);
    }

    setValue(stmt, parameterIndex++, DataTypes.get(Keyable.ID_DYNPROP.get(_entity)), row.getId());

    for (BatchUpdatePredicate predicate : _predicates) {
      for (IDataType parameterType : predicate.getParameterTypes()) {
        setValue(stmt, parameterIndex++, parameterType, rowValueIter.next());
      }
    }
  }

  private void setValue(PreparedStatement stmt, int parameterIndex, IDataType dataType, Object applicationValue)
      throws SQLException {
    setValue(stmt, parameterIndex, getJdbcType(dataType), getJdbcValue(dataType, applicationValue));
  }

  private Object getJdbcValue(IDataType dataType, Object applicationValue) {
    // Converts the application value to its bean form and then to its JDBC form, passing null for
    // the other arguments.
    return dataType.asPersistentDataType().beanToJdbc(null,
        dataType.asPersistentDataType().applicationToBean(null, null, applicationValue));
  }

  private JdbcType getJdbcType(IDataType dataType) {
    return dataType.asPersistentDataType().getJdbcType();
  }

  @Override
  public void postExecuteUpdate(int numRows) {
  }

  @Override
  public String getParametersDebugString() {
    // The first numUpdateValues row values belong to SET and the rest to the predicates. With 1
    // update value, row values [v, p] on an editable entity give [v, user, time, time, id, p].
    int numUpdateValues = getNumUpdateValues();
    ArrayList<List<Object>> values = Lists.newArrayList();

    for (BatchUpdateRow row : _rows) {
      ArrayList<Object> rowParameterValues = Lists.newArrayList();
      List<Object> rowValues = row.getValues();

      // subList throws IndexOutOfBoundsException if a row holds fewer values than numUpdateValues.
      rowParameterValues.addAll(rowValues.subList(0, numUpdateValues));
      if (InternalMethods.asIEntityTypeInternal(_entity).isEditable()) {
        rowParameterValues.add(_updateUserId);
        rowParameterValues.add(_updateTime);
        rowParameterValues.add(_updateTime);
      }
      rowParameterValues.add(row.getId());
      rowParameterValues.addAll(rowValues.subList(numUpdateValues, rowValues.size()));

      values.add(rowParameterValues);
    }

    return values.toString();
  }

  private int getNumUpdateValues() {
    int result = 0;

    for (BatchUpdateClause updateClause : _updateClauses) {
      // This counts parameters, not clauses, so a clause with two placeholders adds 2.
      result += updateClause.getParameterTypes().size();
    }

    return result;
  }

  @Override
  public SQLDebugWrapper getSQLDebugWrapper() {
    return new SQLDebugWrapper(getSQLString(), getParametersDebugString());
  }
}
