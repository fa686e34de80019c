package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.DynPropertyInfo;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.SQLColumnExpression;
import com.elnovio.pl.system.database.impl.SimpleRawExpression;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.util.DateRange;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEntityTypeInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.java.IJavaType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Scales numeric ("scalable") entity values in proportion to the length of their effective-date
 * range, either in memory for one entity or as SQL expressions that set many rows at once.
 */
public class ScalableUtil {
  /**
   * Subtracts one scalable value from another of the same numeric type.
   *
   * @param minuend the value to subtract from, may be null
   * @param subtrahend the value to subtract
   * @return the difference, or null if the minuend is null
   */
  public static Number subtract(Number minuend, Number subtrahend) {
    // A null minuend yields null. A null subtrahend is not checked, so calling its value method
    // throws NullPointerException. The subtrahend must be the minuend's numeric type, because the
    // BigDecimal branch casts it.
    if (minuend == null) {
      return null;
    }
    Number newValue;

    // int and long subtraction wrap on overflow without an error.
    if (minuend instanceof Integer) {
      newValue = minuend.intValue() - subtrahend.intValue();
    } else if (minuend instanceof Long) {
      newValue = minuend.longValue() - subtrahend.longValue();
    } else if (minuend instanceof BigDecimal) {
      newValue = ((BigDecimal) minuend).subtract((BigDecimal) subtrahend);
    } else {
      throw new IllegalArgumentException("Scalable value isn't an Integer " +
          "or Double?");
    }

    return newValue;

  }

  /**
   * adjust the value of scalable field of an entity and return it.
   */
  public static Number adjustScalableColumn(EffDated obj,
                                     IPropertyInfo property,
                                     Number oldValue,
                                     DateRange oldEffRange,
                                     DateRange newEffRange) {
    // The value is scaled by newDays / oldDays. For example, 90 over a 30-day range moved to a
    // 20-day range becomes 90 * 20 / 30 = 60.
    if (oldValue == null) {
      return null;
    }
    int oldDayRange = diffInDays(oldEffRange);
    int newDayRange = diffInDays(newEffRange);
    // The division is done in double. A zero-day old range gives no length to scale from, so the
    // value is kept as it is.
    double multiplier = oldDayRange == 0 ? 1.0 : (double) newDayRange / (double) oldDayRange;
    
    Number newValue;
    if (oldValue instanceof Integer) {
      // Math.round rounds halves up, so 101 * 0.5 = 50.5 becomes 51.
      newValue = (int) Math.round((oldValue.doubleValue() * multiplier));
    } else if (oldValue instanceof Long) {
      newValue = Math.round(oldValue.doubleValue() * multiplier);
    } else if (oldValue instanceof BigDecimal) {
      BigDecimal oldBigDecimal = (BigDecimal) oldValue;
      // BigDecimal.valueOf uses the double's shortest decimal form. A multiplier of 2/3 enters as
      // 0.6666666666666666, and the product keeps those digits until the scale below is applied.
      BigDecimal newBigDecimal = oldBigDecimal.multiply(BigDecimal.valueOf(multiplier));
      IDataType dataType = DataTypes.get(property);
      // Without a data type or a declared scale, the product keeps its full scale.
      if (dataType != null) {
        Integer scale = dataType.asConstrainedDataType().getScale(obj, property);
        if (scale != null) {
          newBigDecimal = newBigDecimal.setScale(scale, RoundingMode.HALF_EVEN);
        }
      }
      newValue = newBigDecimal;
    } else {
      throw new IllegalArgumentException("Scalable value isn't an Integer " +
          "or Double?");
    }

    return newValue;
  }

  /**
   * Counts whole days between the two ends after each end is trimmed by DateTimeUtil.trimToDay.
   * The result is negative when the end precedes the start.
   */
  private static int diffInDays(DateRange range) {
    return Days.daysBetween(
        new DateTime(DateTimeUtil.trimToDay(range.getStart())),
        new DateTime(DateTimeUtil.trimToDay(range.getEnd()))).getDays();
  }

  /**
   * @param type the type to get scalable fields for
   * @param newRange the new date range
   * @param oldRange the old date range
   * @param newDatesMatchPeriod the new dates match period
   * @param sumAcrossPeriod sum the old field value over the specified period
   *
   * @return map from properties (column) to SQL expressions. Used to set
   *         multiple properties simultaneously in SQL.
   */
  static Map getScalableFieldValues(IEntityType type,
                                    DateRange newRange,
                                    DateRange oldRange,
                                    boolean newDatesMatchPeriod,
                                    boolean sumAcrossPeriod) {
    Map<IColumnPropertyInfo, SQLColumnExpression> values =
        new HashMap<IColumnPropertyInfo, SQLColumnExpression>();
    Collection<IColumnPropertyInfo> scalableFields = getScalableFields(type);
    for (IColumnPropertyInfo scalableField : scalableFields) {
      // Each field gets its own expression and its own buffer, so parameters and SQL text never
      // mix between fields.
      SQLColumnExpression expr =
          getSQLExpression(type, scalableField, newRange, oldRange,
              newDatesMatchPeriod, sumAcrossPeriod, new StringBuffer());
      values.put(scalableField, expr);
    }
    return values;
  }

  // ==========================================================================
  // Internal
  // ==========================================================================

  private static Collection<IColumnPropertyInfo> getScalableFields(IEntityType type) {
    Set<IColumnPropertyInfo> scalableFields = new HashSet<IColumnPropertyInfo>();
    // A set is used so that a field reached more than once through the recursion over subtypes
    // appears only once.
    scalableFields.addAll(((IEntityTypeInfo) type.getTypeInfo()).getCachedScalableFields());
    for (IEntityType subtype : type.getAllSubtypes()) {
      scalableFields.addAll(getScalableFields(subtype));
    }
    return scalableFields;
  }

  /**
   * Returns an SQL expression for scaling the specified column property
   * throughout the specified effective dated period.
   *
   * @param type the IEntityType of the entity being scaled
   * @param scalableField the property for the current scalable field
   * @param newRange the new effective dated period
   * @param oldRange the old effective dated period
   * @param newDatesMatchPeriod whether the new dates match the period
   * @param sumAcrossPeriod whether the scalable field should be summed over
   *                        the specified period
   * @param newValueSQL the buffer to which new value SQL gets added
   *
   * @return the expression for scaling the column
   */
  private static SQLColumnExpression getSQLExpression(IEntityType type,
                                           IColumnPropertyInfo scalableField,
                                           DateRange newRange,
                                           DateRange oldRange,
                                           boolean newDatesMatchPeriod,
                                           boolean sumAcrossPeriod,
                                           StringBuffer newValueSQL) {
    DBSupport dbSupport =
        DatabaseDependencies.getDatabase().getDBSupport();
    SimpleRawExpression expr = new SimpleRawExpression();

    String oldValueSQL;
    // With sumAcrossPeriod, the old value is the total over all rows sharing this row's branch ID
    // and fixed ID. The old range below is likewise the total of their day spans, so the scale
    // applies to the whole period.
    if (sumAcrossPeriod) {
      oldValueSQL = sumOverPeriodSQL(type, colName(scalableField));
    } else {
      oldValueSQL = colName(scalableField);
    }

    // Parameters are bound in the order they are added, so the dates are built
    // in the order in which they appear in the date diff SQL
    String newStartSQL, newEndSQL, oldStartSQL, oldEndSQL;
    // In both branches the new dates are added before the old ones, because newRangeSQL precedes
    // oldRangeSQL in the final text. oldValueSQL and its repeat inside the CASE carry no
    // parameters, so they do not shift the order.
    if (dbSupport.startExprBeforeEndExprInDateDiffSQL()) {
      newStartSQL = periodDateSQL(expr, type, EffDated.EFFECTIVEDATE_DYNPROP,
          newRange.getStart(), newDatesMatchPeriod, Relop.LE_RELOP);
      newEndSQL = periodDateSQL(expr, type, EffDated.EXPIRATIONDATE_DYNPROP,
          newRange.getEnd(), newDatesMatchPeriod, Relop.GE_RELOP);
      oldStartSQL = periodDateSQL(expr, type, EffDated.EFFECTIVEDATE_DYNPROP,
          oldRange.getStart());
      oldEndSQL = periodDateSQL(expr, type, EffDated.EXPIRATIONDATE_DYNPROP,
          oldRange.getEnd());
    } else {
      newEndSQL = periodDateSQL(expr, type, EffDated.EXPIRATIONDATE_DYNPROP,
          newRange.getEnd(), newDatesMatchPeriod, Relop.GE_RELOP);
      newStartSQL = periodDateSQL(expr, type, EffDated.EFFECTIVEDATE_DYNPROP,
          newRange.getStart(), newDatesMatchPeriod, Relop.LE_RELOP);
      oldEndSQL = periodDateSQL(expr, type, EffDated.EXPIRATIONDATE_DYNPROP,
          oldRange.getEnd());
      oldStartSQL = periodDateSQL(expr, type, EffDated.EFFECTIVEDATE_DYNPROP,
          oldRange.getStart());
    }

    // The CAST to DECIMAL keeps the division from being integer division when the day counts come
    // back as integers. With it, 120 * (15 / 30) gives 60 instead of 0.
    String newRangeSQL =
        castAsDecimalSQL(dbSupport.getDiffInDaysSQL(newStartSQL, newEndSQL));
    String oldRangeSQL;

    if (sumAcrossPeriod) {
      oldRangeSQL = castAsDecimalSQL(sumOverPeriodSQL(type,
                dbSupport.getDiffInDaysSQL(oldStartSQL, oldEndSQL)));
    } else {
      oldRangeSQL = castAsDecimalSQL(dbSupport.getDiffInDaysSQL(oldStartSQL, oldEndSQL));
    }

    newValueSQL.append(oldValueSQL).append(" * ").append("(").append(newRangeSQL).
           append(" / ").append(oldRangeSQL).append(")");

    String roundedNewValueSQL = roundIfNecessarySQL(scalableField, newValueSQL.toString());

    // protect against scaling NULL values by checking for NULL in the old value SQL
    expr.setSQLExpression(caseStatementSQL(oldValueSQL + " IS NULL",
        "NULL",
        roundedNewValueSQL));

    return expr;
  }

  private static String sumOverPeriodSQL(IEntityType type, String sumExpr) {
    String sumAlias = "sum_table";
    // The outer row is referenced by its bare table name, so the statement that embeds this
    // subquery must not alias that table. The inner copy is aliased sum_table to tell the two
    // apart.
    String outerAlias = TableMetadata.getTableName(type);

    StringBuffer sb = new StringBuffer();
    sb.append("(SELECT SUM(")
      .append(sumExpr)
      .append(") FROM ")
      .append(TableMetadata.getTableName(type))
      .append(" ")
      .append(sumAlias)
      .append(" WHERE ")
      .append(sumAlias)
      .append(".")
      .append(colName(type, EffDated.BRANCHID_DYNPROP))
      .append(" = ")
      .append(outerAlias)
      .append(".")
      .append(colName(type, EffDated.BRANCHID_DYNPROP))
      .append(" AND ")
      .append(sumAlias)
      .append(".")
      .append(colName(type, EffDated.FIXEDID_DYNPROP))
      .append(" = ")
      .append(outerAlias)
      .append(".")
      .append(colName(type, EffDated.FIXEDID_DYNPROP))
      .append(")");

    return sb.toString();
  }

  private static String periodDateSQL(
      SimpleRawExpression expr,
      IEntityType type,
      ColumnDynPropertyInfo col,
      Date date) {
    return periodDateSQL(expr, type, col, date, false, null);
  }

  /**
   * Returns the SQL snippet for a date used in a period. The date is passed
   * as a bound parameter rather than written into the SQL.
   *
   * @param expr the expression being constructed
   * @param type the type of the object with scaled fields
   * @param col the column name
   * @param date value of the date being evaluated
   * @param dateMatchesPeriod whether it matches
   * @param op relop
   * @return SQL snippet
   */
  private static String periodDateSQL(
      SimpleRawExpression expr,
      IEntityType type,
      ColumnDynPropertyInfo col,
      Date date,
      boolean dateMatchesPeriod,
      Relop op) {
    // Each call adds one parameter when dateMatchesPeriod is true or op is null, and three
    // otherwise. All of them carry the same date, so only their count has to line up with the '?'
    // marks.
    String thenClause = "?";
    expr.addParameter(colType(type, col), date);

    // if the date matches the period, then the parameter alone is used
    if (dateMatchesPeriod) {
      return thenClause;
    }

    // if the date does not match the period, then the date is only used in
    // the else clause if the column compares to it with the given relop
    String elseClause;
    if (op == null) {
      elseClause = colName(type, col);
    } else {
      // With LE on the start this yields the later of the column and the date, and with GE on the
      // end the earlier of the two, which clamps the row's span to the new range. The full text is
      // CASE WHEN (col IS NULL) THEN ? ELSE CASE WHEN (col op ?) THEN ? ELSE col END END.
      elseClause = caseStatementSQL(colName(type, col) + op + "?", "?", colName(type, col));
      expr.addParameter(colType(type, col), date);
      expr.addParameter(colType(type, col), date);
    }
    
    // fall back to the date parameter when the column is null
    return caseStatementSQL(colName(type, col) + " IS NULL", thenClause, elseClause);
  }

  private static IDataType colType(IEntityType type, DynPropertyInfo col) {
    return TableMetadata.getColumnMetadata(col.getProperty(type)).getDataType();
  }

  private static String colName(IEntityType type, DynPropertyInfo col) {
    return TableMetadata.getColumnName(col.getProperty(type));
  }

  private static String colName(IEntityPropertyInfo col) {
    return TableMetadata.getColumnName(col);
  }

  private static String roundIfNecessarySQL(IColumnPropertyInfo scalableField, String expr) {
    // Only Integer-typed fields are rounded to whole numbers in SQL. Long and BigDecimal results
    // are left as computed.
    if (IJavaType.INTEGER.isAssignableFrom(scalableField.getFeatureType())) {
      return "ROUND(" + expr + ", 0)";
    }
    return expr;
  }

  private static String castAsDecimalSQL(String expr) {
    return "CAST(" + expr + " AS DECIMAL)";
  }

  private static String caseStatementSQL(String condition, String thenClause, String elseClause) {
    StringBuffer sb = new StringBuffer();
    // The condition is wrapped in parentheses so that compound conditions keep their grouping.
    sb.append("CASE WHEN (").append(condition).append(") THEN ").append(thenClause)
        .append(" ELSE ").append(elseClause).append(" END");
    return sb.toString();
  }
}
