/*
 * Builds one parameterised SQL UPDATE for a single entity table and binds it once per row as a
 * JDBC batch. The SQL is built once by static builders, because it is handed to the superclass
 * constructor before any field is set. It holds a column-list comment and the update-clause
 * assignments, plus update user and time when the entity is editable and a version increment when
 * it is versionable. The WHERE part is an id match followed by the predicate expressions.
 * getParameters turns each row into the placeholder values in the order the SQL needs, and both
 * binding and the debug string use it.
 */
package com.elnovio.pl.system.bundle;

import com.google.common.base.Joiner;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedUpdateStatementHandler;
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

class BatchBulkWritePreparedStatementHandler extends AbstractPreparedStatementHandler implements PreparedUpdateStatementHandler {
  private final IEntityType _entity;
  private final List<BatchUpdateClause> _updateClauses;
  private final List<BatchUpdatePredicate> _predicates;
  private final List<BatchUpdateRow> _rows;
  /**
   * Captured once at construction, so every row in the batch gets the same update user and the
   * same update time.
   */
  private final Key _updateUserId;
  private final Date _updateTime;

  BatchBulkWritePreparedStatementHandler(IEntityType entity, List<BatchUpdateClause> updateClauses, List<BatchUpdatePredicate> predicates, List<BatchUpdateRow> rows) {
    super(buildSQLString(entity, updateClauses, predicates));
    _entity = entity;
    _updateClauses = updateClauses;
    _predicates = predicates;
    _rows = rows;
    _updateUserId = PLDependencies.getCommonDependencies().getCurrentUserID();  //Need to save update information here so the debug string shows the real values
    _updateTime = PLDependencies.getCommonDependencies().getTimestamp();
  }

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

  private static void buildUpdateTableWithComment(StringBuilder buf, IEntityType entity, List<BatchUpdateClause> updateClauses) {
    buf.append("/* UPDATECOL:");
    buf.append(TableMetadata.getTableName(entity));
    for (BatchUpdateClause update: updateClauses) {
      buf.append(":").append(TableMetadata.getColumnName(update.getProperty()));
    }
    if (InternalMethods.asIEntityTypeInternal(entity).isEditable()) {
      buf.append(":").append(TableMetadata.getColumnName(Editable.UPDATEUSER_DYNPROP.get(entity)));
      buf.append(":").append(TableMetadata.getColumnName(Editable.UPDATETIME_DYNPROP.get(entity)));
    }
    if (entity.isVersionable()) {
      buf.append(":").append(TableMetadata.getColumnName(Versionable.BEANVERSION_DYNPROP.get(entity)));
    }
    buf.append(":: */ ").append(TableMetadata.getTableName(entity));
  }

  private static void buildSetClauses(StringBuilder buf, IEntityType entity, List<BatchUpdateClause> updateClauses) {
    ArrayList<String> setClauses = Lists.newArrayList();
    for (BatchUpdateClause updateClause: updateClauses) {
      setClauses.add(TableMetadata.getColumnName(updateClause.getProperty()) + " = " + updateClause.getExpression());
    }
    if (InternalMethods.asIEntityTypeInternal(entity).isEditable()) {
      //Ensure that an entity's update time is not less than its create time:
      //the new update time is used only if it is greater than or equal to the create time, otherwise the create time is used.

      setClauses.add(TableMetadata.getColumnName(Editable.UPDATEUSER_DYNPROP.get(entity)) + " = ?");
      // The update time becomes a searched case expression with two placeholders: "? >=
      // createtime" as the condition and "?" as its result, with the create time as the fallback.
      // This is why getParameters adds the update time twice.
      setClauses.add(TableMetadata.getColumnName(Editable.UPDATETIME_DYNPROP.get(entity)) + " = " +
              getDBSupport().buildSearchedCaseExpression(
              Collections.singletonList(Pair.of("? >= " + TableMetadata.getColumnName(Editable.CREATETIME_DYNPROP.get(entity)), "?")),
              TableMetadata.getColumnName(Editable.CREATETIME_DYNPROP.get(entity))));
    }
    if (entity.isVersionable()) {
      // The version is incremented inside the SQL itself, so it adds no placeholder and no
      // parameter.
      setClauses.add(TableMetadata.getColumnName(Versionable.BEANVERSION_DYNPROP.get(entity)) + " = " + TableMetadata.getColumnName(Versionable.BEANVERSION_DYNPROP.get(entity)) + " + 1");
    }

    Joiner.on(", ").appendTo(buf, setClauses);
  }

  private static void buildPredicates(StringBuilder buf, IEntityType entity, List<BatchUpdatePredicate> predicates) {
    // The id placeholder always comes first in the WHERE part, so its value must be bound after
    // every SET parameter and before any predicate parameter.
    buf.append(TableMetadata.getColumnName(KeyableBean.ID_DYNPROP.get(entity))).append(" = ?");
    for (BatchUpdatePredicate predicate: predicates) {
      buf.append(" AND ").append(predicate.getExpression());
    }
  }

  @Override
  public PreparedStatement prepare(Connection con) {
    PreparedStatement stmt;
    try {
      stmt = con.prepareStatement(getSQLString());
    } catch (SQLException e) {
      throw Throwables.propagate(e);
    }

    // If binding a row fails, the statement is closed before rethrowing so it is not left open. A
    // failure while closing is only logged, so the original SQLException is the one that
    // propagates.
    for (BatchUpdateRow row: _rows) {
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
    return stmt;
  }

  private void setValues(PreparedStatement stmt, BatchUpdateRow row) throws SQLException {
    // JDBC parameter indices start at 1 and follow the order of the list built by getParameters.
    int parameterIndex = 1;
    for (Parameter parameter: getParameters(row)) {
      setValue(stmt, parameterIndex++, parameter._dataType, parameter._value);
    }
  }

  /**
   * The order must match the placeholders: update-clause values, then user, time and time again
   * (editable only), then id, then predicate values. Example: clauses with 2 and 1 parameters, one
   * 1-parameter predicate, an editable entity and row values [a,b,c,d] give
   * a,b,c,user,time,time,id,d at indices 1 to 8.
   */
  private List<Parameter> getParameters(BatchUpdateRow row) {
    ArrayList<Parameter> result = new ArrayList<Parameter>();
    Iterator<Object> rowValueIter = row.getValues().iterator();
    for (BatchUpdateClause updateClause: _updateClauses) {
      for (IDataType parameterType: updateClause.getParameterTypes()) {
        // Row values are consumed in sequence by one iterator that is shared with the predicate
        // loop below. A row with too few values makes next() throw NoSuchElementException.
        result.add(new Parameter(parameterType, rowValueIter.next()));
      }
    }
    if (InternalMethods.asIEntityTypeInternal(_entity).isEditable()) {
      result.add(new Parameter(DataTypes.get(Editable.UPDATEUSER_DYNPROP.get(_entity)), _updateUserId));
      result.add(new Parameter(DataTypes.get(Editable.UPDATETIME_DYNPROP.get(_entity)), _updateTime));
      // This second copy fills the result placeholder of the case expression.
      result.add(new Parameter(DataTypes.get(Editable.UPDATETIME_DYNPROP.get(_entity)), _updateTime));
    }
    result.add(new Parameter(DataTypes.get(KeyableBean.ID_DYNPROP.get(_entity)), row.getId()));
    for (BatchUpdatePredicate predicate: _predicates) {
      for (IDataType parameterType: predicate.getParameterTypes()) {
        result.add(new Parameter(parameterType, rowValueIter.next()));
      }
    }
    return result;
  }

  private void setValue(PreparedStatement stmt, int parameterIndex, IDataType dataType, Object applicationValue) throws SQLException {
    // The raw value is converted in two steps through the type's persistent form: application
    // value to bean value, then bean value to JDBC value. Null is passed for the bean and context
    // arguments.
    setValue(stmt, parameterIndex, getJdbcType(dataType), getJdbcValue(dataType, applicationValue));
  }

  private Object getJdbcValue(IDataType dataType, Object applicationValue) {
    return dataType.asPersistentDataType().beanToJdbc(null, dataType.asPersistentDataType().applicationToBean(null, null, applicationValue));
  }

  private GWJdbcType getJdbcType(IDataType dataType) {
    return dataType.asPersistentDataType().getJdbcType();
  }

  @Override
  public void postExecuteUpdate(int numUpdated) {
    //Nothing to do
  }

  @Override
  public String getParametersDebugString() {
    // Yields one inner list per row in bound parameter order, including the generated user, time
    // and id values, for example [[a, b, c, user, time, time, id, d]].
    ArrayList<List<Object>> values = Lists.newArrayList();
    for (BatchUpdateRow row: _rows) {
      ArrayList<Object> rowValues = Lists.newArrayList();
      for (Parameter parameter: getParameters(row)) {
        rowValues.add(parameter._value);
      }
      values.add(rowValues);
    }
    return values.toString();
  }

  @Override
  public SQLDebugWrapper getSQLDebugWrapper() {
    return new SQLDebugWrapper(getSQLString(), getParametersDebugString());
  }

  /**
   * Pairs a data type with an unconverted application value. Conversion to JDBC form is deferred
   * until setValue, so the debug string shows the application values.
   */
  private static class Parameter {
    private final IDataType _dataType;
    private final Object _value;

    Parameter(IDataType dataType, Object value) {
      _dataType = dataType;
      _value = value;
    }
  }
}
