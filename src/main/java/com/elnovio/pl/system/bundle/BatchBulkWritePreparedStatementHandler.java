/*
 * Builds and binds the parameterised UPDATE statement that BatchBulkUpdate runs as a JDBC batch,
 * with one batch entry per row. The SQL text is assembled once in the constructor from three
 * parts: a comment naming the table and updated columns; a SET list of the caller's clauses plus
 * update user, update time and version columns where the entity has them; and a WHERE on ID
 * followed by the caller's predicates. getParameters lays out each row's bind values in the order
 * those placeholders appear. Both prepare and getSqlParameterValues use it, so the SQL builders
 * and getParameters must change together.
 */
package com.elnovio.pl.system.bundle;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedStatementHandler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Editable;
import entity.KeyableBean;
import entity.Versionable;

import gw.datatype.DataTypes;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Holds one entity type with its clauses, predicates and sorted rows; one instance is created for
 * each batch.
 */
class BatchBulkWritePreparedStatementHandler extends AbstractPreparedStatementHandler implements PreparedStatementHandler {
  private final IEntityType _entity;
  private final List<BatchUpdateClause> _updateClauses;
  private final List<BatchUpdatePredicate> _predicates;
  private final List<BatchUpdateRow> _rows;
  /**
   * The current user and timestamp are read once in the constructor, so every row in the batch
   * gets the same update user and update time.
   */
  private final Key _updateUserId;
  private final Date _updateTime;

  BatchBulkWritePreparedStatementHandler(IEntityType entity,
                                         List<BatchUpdateClause> updateClauses,
                                         List<BatchUpdatePredicate> predicates,
                                         List<BatchUpdateRow> rows) {
    super(buildSQLString(entity, updateClauses, predicates));
    _entity = entity;
    _updateClauses = updateClauses;
    _predicates = predicates;
    _rows = rows;

    _updateUserId = PLDependencies.getCommonDependencies().getCurrentUserID();
    _updateTime = PLDependencies.getCommonDependencies().getTimestamp();
  }

  /**
   * Example for an editable, versionable table T with one clause on column A and no predicates:
   * UPDATE, the column comment, T SET A = expression, update user = ?, update time = CASE
   * expression, version = version + 1 WHERE ID = ?.
   */
  private static String buildSQLString(IEntityType entity, List<BatchUpdateClause> updateClauses, List<BatchUpdatePredicate> predicates) {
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
   * The comment lists the table, then the columns in the same order as the SET list, ends with
   * '::', and precedes the table name itself.
   */
  private static void buildUpdateTableWithComment(StringBuilder buf, IEntityType entity, List<BatchUpdateClause> updateClauses) {
    // Prefix the table name with a comment listing the table and every column this statement updates
    buf.append("/* UPDATECOL:");
    buf.append(TableMetadata.getTableName(entity));

    for (BatchUpdateClause update : updateClauses) {
      buf.append(":").append(TableMetadata.getColumnName(update.getProperty()));
    }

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

  /**
   * Caller clauses come first, since getParameters binds their values before the handler's own.
   */
  private static void buildSetClauses(StringBuilder buf, IEntityType entity, List<BatchUpdateClause> updateClauses) {
    ArrayList<String> setClauses = Lists.newArrayList();

    for (BatchUpdateClause updateClause : updateClauses) {
      setClauses.add(TableMetadata.getColumnName(updateClause.getProperty()) + " = " + updateClause.getExpression());
    }

    if (InternalMethods.asIEntityTypeInternal(entity).isEditable()) {
      setClauses.add(TableMetadata.getColumnName(Editable.UPDATEUSER_DYNPROP.get(entity)) + " = ?");
      // Built through the database support's searched CASE so the syntax suits the database. Both
      // ? placeholders take the update time, and the column keeps CreateTime when the new time is
      // earlier.
      setClauses.add(TableMetadata.getColumnName(Editable.UPDATETIME_DYNPROP.get(entity)) + " = " +
          getDBSupport().buildSearchedCaseExpression(
              Collections.singletonList(Pair.of("? >= " +
                  TableMetadata.getColumnName(Editable.CREATETIME_DYNPROP.get(entity)),
                  "?")),
              TableMetadata.getColumnName(Editable.CREATETIME_DYNPROP.get(entity))));
    }

    // The version is incremented in SQL and needs no bind parameter.
    if (entity.isVersionable()) {
      setClauses.add(TableMetadata.getColumnName(Versionable.BEANVERSION_DYNPROP.get(entity)) + " = " +
          TableMetadata.getColumnName(Versionable.BEANVERSION_DYNPROP.get(entity)) + " + 1");
    }

    Joiner.on(", ").appendTo(buf, setClauses);
  }

  /**
   * ID = ? always comes first; each predicate expression is ANDed after it, so predicate
   * placeholders follow the ID parameter.
   */
  private static void buildPredicates(StringBuilder buf, IEntityType entity, List<BatchUpdatePredicate> predicates) {
    buf.append(TableMetadata.getColumnName(KeyableBean.ID_DYNPROP.get(entity))).append(" = ?");

    for (BatchUpdatePredicate predicate : predicates) {
      buf.append(" AND ").append(predicate.getExpression());
    }
  }

  /**
   * A failure to prepare is wrapped in RuntimeException; the one statement then gets a batch entry
   * per row, in the rows' sorted order.
   */
  @Override
  public PreparedStatement prepare(Connection conn) {
    PreparedStatement stmt;

    try {
      stmt = conn.prepareStatement(getSqlStatementText());
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }

    for (BatchUpdateRow row : _rows) {
      try {
        setValues(stmt, row);
        stmt.addBatch();
      } catch (SQLException e) {
        // The statement is closed before rethrowing because the caller never receives it. A
        // failure to close is only logged, so the original error still propagates.
        try {
          stmt.close();
        } catch (SQLException closeException) {
          PLLoggerCategory.SERVER_DATABASE.error("Could not close statement", closeException);
        }

        throw new RuntimeException(e);
      }
    }

    return stmt;
  }

  /**
   * JDBC parameter indexes start at 1 and follow the order of the list from getParameters.
   */
  private void setValues(PreparedStatement stmt, BatchUpdateRow row) throws SQLException {
    int parameterIndex = 1;

    for (ADTValuePair parameter : getParameters(row)) {
      setValue(stmt, parameterIndex++, parameter.getGWJdbcType(), parameter.getGWJdbcValue());
    }
  }

  /**
   * Row values are consumed in order: first one per clause parameter type, then, after the
   * handler's own values, one per predicate parameter type. Example: an editable entity with one
   * clause and one predicate of one parameter each binds value1, user, time, time, ID, value2 —
   * six parameters from a two-value row.
   */
  private List<ADTValuePair> getParameters(BatchUpdateRow row) {
    ArrayList<ADTValuePair> result = new ArrayList<>();

    Iterator<Object> rowValueIter = row.getValues().iterator();

    // Add the update parameters
    for (BatchUpdateClause updateClause : _updateClauses) {
      for (IDataType parameterType : updateClause.getParameterTypes()) {
        result.add(new ADTValuePair(parameterType, rowValueIter.next()));
      }
    }

    // Add values for the update user columns, if present
    if (InternalMethods.asIEntityTypeInternal(_entity).isEditable()) {
      // Update user and time come from the fields fixed at construction, not from the row.
      result.add(new ADTValuePair(DataTypes.get(Editable.UPDATEUSER_DYNPROP.get(_entity)), _updateUserId));

      // It's necessary to add the update time parameter twice because it appears twice in the CASE expression
      ADTValuePair updateTimeParameterValue = new ADTValuePair(DataTypes.get(Editable.UPDATETIME_DYNPROP.get(_entity)), _updateTime);
      result.add(updateTimeParameterValue);
      result.add(updateTimeParameterValue);
    }

    // Add the ID and predicate parameter values
    result.add(new ADTValuePair(DataTypes.get(KeyableBean.ID_DYNPROP.get(_entity)), row.getId()));

    // Predicate values are the row values left after the clauses took theirs.
    for (BatchUpdatePredicate predicate : _predicates) {
      for (IDataType parameterType : predicate.getParameterTypes()) {
        result.add(new ADTValuePair(parameterType, rowValueIter.next()));
      }
    }

    return result;
  }

  private void setValue(PreparedStatement stmt, int parameterIndex, IDataType dataType, Object applicationValue) throws SQLException {
    setValue(stmt, parameterIndex, getJdbcType(dataType), getJdbcValue(dataType, applicationValue));
  }

  /**
   * Converts in two steps through the data type's persistent form: application value to bean
   * value, then bean value to JDBC value.
   */
  private Object getJdbcValue(final IDataType dataType, final Object applicationValue) {
    return dataType.asPersistentDataType().beanToJdbc(null, dataType.asPersistentDataType().applicationToBean(null, null, applicationValue));
  }

  private GWJdbcType getJdbcType(IDataType dataType) {
    return dataType.asPersistentDataType().getJdbcType();
  }

  /**
   * Returns one parameter list per row, in row order, built the same way as the values bound in
   * prepare.
   */
  @Override
  @NotNull
  public List<?> getSqlParameterValues() {
    List<List<ADTValuePair>> sqlParameterValues = Lists.newArrayList();

    for (BatchUpdateRow row : _rows) {
      sqlParameterValues.add(getParameters(row));
    }

    return sqlParameterValues;
  }
}
