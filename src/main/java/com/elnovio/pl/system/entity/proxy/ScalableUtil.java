package com.elnovio.pl.system.entity.proxy;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.SQLColumnExpression;
import com.elnovio.pl.system.database.impl.SimpleRawExpression;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.util.DateRange;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.api.system.PLConfigParameters;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEntityTypeInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.java.JavaTypes;
import entity.EffDated;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class ScalableUtil
{
  // Returns null if minuend is null, because null minus something is still null.
  public static Number subtract(Number minuend, Number subtrahend) {
    // The subtrahend must be non-null and match the minuend's kind; a BigDecimal minuend with any
    // other subtrahend fails the cast.
    if (minuend == null)
      return null;
    else {
      Number newValue;
      if (minuend instanceof Integer) {
        // Integer and Long subtraction wraps silently on overflow.
        newValue = minuend.intValue() - subtrahend.intValue();
      } else if (minuend instanceof Long) {
        newValue = minuend.longValue() - subtrahend.longValue();
      } else if (minuend instanceof BigDecimal) {
        newValue = ((BigDecimal) minuend).subtract((BigDecimal) subtrahend);
      } else {
        // Double values land here as well and are rejected.
        throw new IllegalArgumentException("Scalable value isn't an Integer or Double?");
      }
      return newValue;
    }
  }

  /**
   * The value is scaled by new days / old days, so 100 over 30 days scaled to 15 days gives 50.
   * Like the SQL path, the old range is floored at one day.
   */
  public static Number adjustScalableColumn(EffDated effDated, IPropertyInfo property, Number oldValue,
                                             DateRange oldEffRange, DateRange newEffRange) {
    if (oldValue == null) return null;

    int oldDayRange = diffInDays(oldEffRange);
    int newDayRange = diffInDays(newEffRange);

    double multiplier = (double)newDayRange / Math.max(1, oldDayRange);

    Number newValue;
    if (oldValue instanceof Integer) {
      // Math.round rounds halves upward, so 2.5 becomes 3.
      newValue = (int) Math.round(oldValue.doubleValue() * multiplier);
    } else if (oldValue instanceof Long) {
      newValue = Math.round(oldValue.doubleValue() * multiplier);
    } else if (oldValue instanceof BigDecimal) {
      BigDecimal oldBigDecimal = (BigDecimal) oldValue;
      // The multiplier carries only double precision; 1/3 becomes 0.3333333333333333.
      BigDecimal newBigDecimal = oldBigDecimal.multiply(BigDecimal.valueOf(multiplier));
      IDataType dataType = DataTypes.get(property);
      if (dataType != null) {
        Integer scale = dataType.asConstrainedDataType().getScale(effDated, property);
        // Without a declared scale the result keeps the scale that came out of the multiply.
        if (scale != null) {
          newBigDecimal = newBigDecimal.setScale(scale, RoundingMode.HALF_EVEN);
        }
      }
      newValue = newBigDecimal;
    } else {
      throw new IllegalArgumentException("Scalable value isn't an Integer or Double?");
    }

    return newValue;
  }

  /**
   * Only when IgnoreLeapDays is set and the span exceeds one day are leap days taken out. Feb 28
   * to Mar 1 in a leap year is 2 days and becomes 1 if the range reports one leap day.
   */
  private static int diffInDays(DateRange range)
  {
    // The dates are trimmed to midnight first so that only whole days are counted.
    int days = Days.daysBetween(
      new DateTime(DateTimeUtil.trimToDay(range.getStart())),
      new DateTime(DateTimeUtil.trimToDay(range.getEnd()))).getDays();
    // When leap days are ignored, they are taken out of the day count.
    if (PLConfigParameters.IgnoreLeapDays.getValue().booleanValue() && days > 1) return days - range.getLeapDays().size();
    else return days;
  }
  
  /**
   * Returns a map of the expressions used to calculate the new scalable field
   * values for all the scalable fields on the specified type.
   */
  static Map getScalableFieldValues(IEntityType entityType, DateRange toDateRange,
                                    DateRange fromDateRange, boolean ignoreDates,
                                    boolean inMultiChild)
  {
    Map<IColumnPropertyInfo, SQLColumnExpression> values = new HashMap<IColumnPropertyInfo, SQLColumnExpression>();

    Collection<IColumnPropertyInfo> scalableFields = getScalableFields(entityType);
    for (IColumnPropertyInfo scalableField : scalableFields) {
      // Each field gets a fresh buffer because getSQLExpression appends to it.
      SQLColumnExpression expr = getSQLExpression(entityType, scalableField, toDateRange, fromDateRange, 
                               ignoreDates, inMultiChild, new StringBuffer());
      values.put(scalableField, expr);
    }

    return values;
  }

  private static Collection<IColumnPropertyInfo> getScalableFields(IEntityType entityType)
  {
    Set<IColumnPropertyInfo> scalableFields = new HashSet<IColumnPropertyInfo>();
    // The set collapses fields that the type and its subtypes share, so each field gets one
    // expression.
    scalableFields.addAll(((IEntityTypeInfo) entityType.getTypeInfo()).getCachedScalableFields());
    for (IEntityType subtype : entityType.getAllSubtypes()) {
      scalableFields.addAll(getScalableFields(subtype));
    }
    return scalableFields;
  }

  private static SQLColumnExpression getSQLExpression(IEntityType entityType, IColumnPropertyInfo scalableField,
                                                      DateRange toDate, DateRange fromDate, boolean ignoreDates,
                                                      boolean inMultiChild, StringBuffer newValueSQL) {
    SimpleRawExpression expr = new SimpleRawExpression();

    // In a multi-child context the old value and the old day count are each summed over every row
    // sharing this row's branch ID and fixed ID.
    String oldValueSQL = inMultiChild ? sumOverPeriodSQL(entityType, colName(scalableField)) : colName(scalableField);

    // The row's period is clamped to the new range. With LE the start becomes the later of the
    // column and the range start, and with GE the end becomes the earlier, so a row effective Jan
    // 1 in a range starting Mar 1 counts from Mar 1.
    SQLColumnExpression newStartSQL = periodDateSQL(entityType, EffDated.EFFECTIVEDATE_DYNPROP, toDate.getStart(), ignoreDates, Relop.LE_RELOP);
    SQLColumnExpression newEndSQL =  periodDateSQL(entityType, EffDated.EXPIRATIONDATE_DYNPROP, toDate.getEnd(), ignoreDates, Relop.GE_RELOP);

    // The old range is not clamped; it uses the row's own dates, or the given date only where a
    // column is null.
    SQLColumnExpression oldStartSQL = periodDateSQL(entityType, EffDated.EFFECTIVEDATE_DYNPROP, fromDate.getStart());
    SQLColumnExpression oldEndSQL =  periodDateSQL(entityType, EffDated.EXPIRATIONDATE_DYNPROP, fromDate.getEnd());

    // If ignoreLeapDays then we exclude it's contribution to the elapsed time sum by making the diff function be
    // the original diff minus a CASE based count of all the leapdays in the range.
    // So if the range is [D1, D2] and leap days [L1, L2,...], then diff = (D2 - D1) - CASE (D1 < L1 and L1 <= D2) 1 when true
    // - CASE (D1 < L2 and L2 <= D2) 1 when true - ...
    List<Date> leapDaysInNewRange;
    List<Date> leapDaysInOldRange;
    if (PLConfigParameters.IgnoreLeapDays.getValue().booleanValue()) {
      leapDaysInNewRange = toDate.getLeapDays();
      leapDaysInOldRange = fromDate.getLeapDays();
    } else {
      leapDaysInNewRange = Collections.emptyList();
      leapDaysInOldRange = Collections.emptyList();
    }

    // The day count is cast to decimal so that, for example, 15 / 30 gives 0.5 and not 0 under
    // integer division. Floored at 1, a zero-day or inverted period cannot divide by zero.
    String newRangeSQL = atLeastOneSQL(castAsDecimalSQL(getNumEffectiveDaysSQL(expr, entityType, newStartSQL, newEndSQL, leapDaysInNewRange)));
    String oldRangeSQL = atLeastOneSQL(castAsDecimalSQL(inMultiChild ? sumOverPeriodSQL(entityType, getNumEffectiveDaysSQL(expr, entityType, oldStartSQL, oldEndSQL, leapDaysInOldRange)) :
                                                                       getNumEffectiveDaysSQL(expr, entityType, oldStartSQL, oldEndSQL, leapDaysInOldRange)));

    newValueSQL
      .append(oldValueSQL)
      .append(" * ")
      .append("(")
      .append(newRangeSQL)
      .append(" / ")
      .append(oldRangeSQL)
      .append(")");

    String roundedNewValueSQL = roundIfNecessarySQL(scalableField, newValueSQL.toString());

    // A null old value yields NULL rather than a scaled number.
    expr.setSQLExpression(caseStatementSQL(oldValueSQL + " IS NULL", "NULL", roundedNewValueSQL));
    return expr;
  }

  // Parameters are added to expr in the order their placeholders appear in the generated SQL.
  private static String getNumEffectiveDaysSQL(SQLColumnExpression expr, IEntityType entityType, SQLColumnExpression start, SQLColumnExpression end, List<Date> leapDays) {
    StringBuilder buf = new StringBuilder();

    final DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
    buf.append(dbSupport.getDiffInDaysSQL(start.getSQLExpression(), end.getSQLExpression()));

    // The dialect's day-diff SQL may place the end expression before the start, so parameters are
    // bound in whichever order that SQL puts their placeholders.
    if (dbSupport.startExprBeforeEndExprInDateDiffSQL()) {
      expr.getParameters().addAll(start.getParameters());
      expr.getParameters().addAll(end.getParameters());
    } else {
      expr.getParameters().addAll(end.getParameters());
      expr.getParameters().addAll(start.getParameters());
    }

    for (Date leapDay : leapDays) {
      // CASE (D1 < L and L <= D2) 1 when true else 0
      String leapDayInRangeExpr = start.getSQLExpression() + " < ? AND ? <= " + end.getSQLExpression();
      // The placeholders run start's parameters, then the two leap-day "?", then end's parameters,
      // matching "start < ? AND ? <= end"; changing the order misbinds every later parameter.
      expr.getParameters().addAll(start.getParameters());
      expr.addParameter(colType(entityType, EffDated.EFFECTIVEDATE_DYNPROP), leapDay);
      expr.addParameter(colType(entityType, EffDated.EXPIRATIONDATE_DYNPROP), leapDay);
      expr.getParameters().addAll(end.getParameters());

      // A leap day is subtracted only when start < L <= end, so a leap day falling on the start
      // date is not removed.
      buf.append(" - ").append(dbSupport.buildSearchedCaseExpression(
        Collections.singletonList(Pair.of(leapDayInRangeExpr, "1")), "0"));
    }
    return buf.toString();
  }

  private static String sumOverPeriodSQL(IEntityType entityType, String sumExpr)
  {
    String sumAlias = "sum_table";
    String outerAlias = TableMetadata.getTableName(entityType);
    StringBuilder sb = new StringBuilder();

    // The subquery correlates by using the table name as the outer alias, so the enclosing query
    // must refer to the table by its plain name.
    sb
      .append("(SELECT SUM(")
      .append(sumExpr)
      .append(") FROM ")
      .append(TableMetadata.getTableName(entityType))
      .append(" ")
      .append(sumAlias)
      .append(" WHERE ")
      .append(sumAlias)
      .append(".")
      .append(colName(entityType, EffDated.BRANCHID_DYNPROP))
      .append(" = ")
      .append(outerAlias)
      .append(".")
      .append(colName(entityType, EffDated.BRANCHID_DYNPROP))
      .append(" AND ")
      .append(sumAlias)
      .append(".")
      .append(colName(entityType, EffDated.FIXEDID_DYNPROP))
      .append(" = ")
      .append(outerAlias)
      .append(".")
      .append(colName(entityType, EffDated.FIXEDID_DYNPROP))
      .append(")");

    return sb.toString();
  }

  private static SQLColumnExpression periodDateSQL(IEntityType entityType,
                                                   DynamicEntityPropertyInfoReference<?> dateCol,
                                                   Date date) {
    return periodDateSQL(entityType, dateCol, date, false, null);
  }

  /**
   * Returns the given date if ignoreDates is set or the column value is null.
   * Otherwise returns the column value; if op is given, the given date is used
   * instead whenever the column value compares to it by op.
   */
  private static SQLColumnExpression periodDateSQL(IEntityType entityType,
                                                   DynamicEntityPropertyInfoReference<?> dateCol,
                                                   Date date,
                                                   boolean ignoreDates,
                                                   Relop op) {
    SimpleRawExpression result = new SimpleRawExpression();

    String thenClause = "?";
    result.addParameter(colType(entityType, dateCol), date);

    if (ignoreDates) {
      result.setSQLExpression(thenClause);
    } else {
      String elseClause;
      if (op == null) {
        // Easy, use the value
        elseClause = colName(entityType, dateCol);
      } else {
        // If the op supplies a preference, then use it
        elseClause = caseStatementSQL(colName(entityType, dateCol) + op + "?", "?", colName(entityType, dateCol));
        // The inner CASE has two placeholders, and both are bound to the same date. The outer "?"
        // was bound first, which suits the order in the final SQL: THEN ?, then col op ?, then ?.
        result.addParameter(colType(entityType, dateCol), date);
        result.addParameter(colType(entityType, dateCol), date);
      }
      result.setSQLExpression(caseStatementSQL(colName(entityType, dateCol) + " IS NULL", thenClause, elseClause));
    }

    return result;
  }

  private static IDataType colType(IEntityType entityType, DynamicEntityPropertyInfoReference<?> dateCol) {
    return TableMetadata.getColumnMetadata(dateCol.getProperty(entityType)).getDataType();
  }

  private static String colName(IEntityType entityType, DynamicEntityPropertyInfoReference<?> dateCol) {
    return TableMetadata.getColumnName(dateCol.getProperty(entityType));
  }

  private static String colName(IEntityPropertyInfo pic) {
    return TableMetadata.getColumnName(pic);
  }

  private static String roundIfNecessarySQL(IColumnPropertyInfo scalableField, String expr) {
    if (JavaTypes.INTEGER().isAssignableFrom(scalableField.getFeatureType())) {
      // Integer fields are rounded to whole units because the ratio is decimal.
      return "ROUND(" + expr + ", 0)";
    } else {
      return expr;
    }
  }

  private static String castAsDecimalSQL(String expr) {
    return "CAST(" + expr + " AS DECIMAL)";
  }

  // DON'T USE THIS if you are passing user-supplied values as part of the SQL
  // because that could be a SQL injection vulnerability.
  private static String caseStatementSQL(String whenClause, String thenClause, String elseClause) {
    StringBuilder sb = new StringBuilder();

    sb.append("CASE WHEN (").append(whenClause).append(") THEN ").append(thenClause).append(" ELSE ").append(elseClause).append(" END");

    return sb.toString();
  }

  private static String atLeastOneSQL(String expr) {
    return DatabaseDependencies.getDatabase().getDBSupport().buildMaxExpression(expr, "1.0");
  }

}
