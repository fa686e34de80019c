/*
 * Shared range checks for numeric constraint handlers: checkRange throws a PLDataTypeException
 * whose message matches the shape of the violated range, and getRangeSqlPredicates renders the
 * same range as an SQL predicate that selects rows outside it. When a scale is passed, the range
 * bounds are rescaled for the message so they print with the field's decimal places. The class
 * only holds static methods and cannot be instantiated.
 */
package gw.datatype.impl;

import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.util.NumberUtil;

import gw.api.util.Range;
import gw.datatype.GWJdbcType;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"ThrowableInstanceNeverThrown"})
class NumberConstraintsHandlers {

  private NumberConstraintsHandlers() {
  }

  public static <T extends Number> void checkRange(final Range<T> range, final IPropertyInfo property, final T value) {
    // Without a scale, bounds are shown exactly as they are stored in the range.
    checkRange(range, property, value, null);
  }

  public static <T extends Number> void checkRange(final Range<T> range, final IPropertyInfo property, final T value, Integer scale) {
    // In-range values return at once; everything below only builds the error.
    if (range.includes(value)) return;

    final Number rangeStart;
    final Number rangeEnd;
    if (scale != null) {
      rangeStart = scaleNumberToSmallestScaleNoRounding(range.getStart(), scale);
      rangeEnd = scaleNumberToSmallestScaleNoRounding(range.getEnd(), scale);
    } else {
      rangeStart = range.getStart();
      rangeEnd = range.getEnd();
    }

    String propertyName = property == null ? null : property.getName();
    final DisplayKey displayKey;
    final String reason;
    final Object[] displayKeyArgs;
    // The key depends on which bounds exist, whether each is open and, for one-sided ranges,
    // whether the bound is zero: [0, null) rejecting -5 gives NoNegatives, (0, null) gives
    // NoNonPositives, and [1, 10] gives Range.Closed with both bounds as arguments.
    if(range.getStart() != null) {
      if(range.getEnd() != null) {
        displayKeyArgs = new Object[] { rangeStart, rangeEnd };
        if(range.isOpenStart()) {
          if(range.isOpenEnd()) {
            displayKey = new DisplayKey("Java.Validation.Number.Range.Open");
            reason = gw.api.locale.DisplayKey.get("Java.Validation.Number.Range.Open", propertyName, rangeStart, rangeEnd);
          } else {
            displayKey = new DisplayKey("Java.Validation.Number.Range.Open.Closed");
            reason = gw.api.locale.DisplayKey.get("Java.Validation.Number.Range.Open.Closed", propertyName, rangeStart, rangeEnd);
          }
        } else { // closed start
          if(range.isOpenEnd()) {
            displayKey = new DisplayKey("Java.Validation.Number.Range.Closed.Open");
            reason = gw.api.locale.DisplayKey.get("Java.Validation.Number.Range.Closed.Open", propertyName, rangeStart, rangeEnd);
          } else {
            displayKey = new DisplayKey("Java.Validation.Number.Range.Closed");
            reason = gw.api.locale.DisplayKey.get("Java.Validation.Number.Range.Closed", propertyName, rangeStart, rangeEnd);
          }
        }
      } else { // null end
        displayKeyArgs = new Object[] { rangeStart };
        if(range.isOpenStart()) {
          // A zero bound uses a fixed reason with no property name or bound, while a nonzero bound
          // names the property and the bound.
          if(isZero(range.getStart())) {
            displayKey = new DisplayKey("Java.Validation.Number.NoNonPositives");
            reason = gw.api.locale.DisplayKey.get("Java.Validation.Field.NonPositiveMoneyException.Reason");
          } else {
            displayKey = new DisplayKey("Java.Validation.Number.Floor.Exclusive");
            reason = gw.api.locale.DisplayKey.get("Java.Validation.Number.Floor.Exclusive", propertyName, rangeStart);
          }
        } else { // close start
          if(isZero(range.getStart())) {
            displayKey = new DisplayKey("Java.Validation.Number.NoNegatives");
            reason = gw.api.locale.DisplayKey.get("Java.Validation.Field.NegativeValueException.Reason");
          } else {
            displayKey = new DisplayKey("Java.Validation.Number.Floor");
            reason = gw.api.locale.DisplayKey.get("Java.Validation.Number.Floor", propertyName, rangeStart);
          }
        }
      }
    } else {
      // null start
      assert range.getEnd() != null : range;
      // With no start the range must have an end, so only the end is passed as an argument.
      displayKeyArgs = new Object[] { rangeEnd };
      if(range.isOpenEnd()) {
        if(isZero(range.getEnd())) {
          displayKey = new DisplayKey("Java.Validation.Number.NoNonNegatives");
          reason = gw.api.locale.DisplayKey.get("Java.Validation.Field.NonNegativeValueException.Reason");
        } else {
          displayKey = new DisplayKey("Java.Validation.Number.Ceiling.Exclusive");
          reason = gw.api.locale.DisplayKey.get("Java.Validation.Number.Ceiling.Exclusive", propertyName, rangeEnd);
        }
      } else { // closed end
        if(isZero(range.getEnd())) {
          displayKey = new DisplayKey("Java.Validation.Number.NoPositives");
          reason = gw.api.locale.DisplayKey.get("Java.Validation.Field.PositiveValueException.Reason");
        } else {
          displayKey = new DisplayKey("Java.Validation.Number.Ceiling");
          reason = gw.api.locale.DisplayKey.get("Java.Validation.Number.Ceiling", propertyName, rangeEnd);
        }
      }
    }

    throw new PLDataTypeException(property, value, reason, displayKey.getTag(), displayKeyArgs);
  }

  private static Number scaleNumberToSmallestScaleNoRounding(final Number value, final int scale) {
	Number retVal;
    // if the scales match already, don't futz with the value
	if(value instanceof BigDecimal
	|| value instanceof Double
	|| value instanceof Float) {
	  if(value instanceof BigDecimal) {
	    BigDecimal valAsBD = (BigDecimal) value;
        // A BigDecimal already at or below the target scale is returned unchanged, so 0.5 with
        // scale 2 stays 0.5.
        if(valAsBD.scale() <= scale) {
          retVal = valAsBD;
        } else {
          // Other values pass through double and setScale with no rounding mode, which only adds
          // zeros or drops zero digits: 0.50 with scale 1 becomes 0.5, and a Double 1.5 with scale
          // 2 becomes 1.50.
          retVal = BigDecimal.valueOf(value.doubleValue()).setScale(scale);
        }
	  } else {
	    retVal = BigDecimal.valueOf(value.doubleValue()).setScale(scale);
	  }
    } else {
      // Integer-like values have no scale and are returned as they are.
      retVal = value;
    }
    return retVal;
  }

  private static boolean isZero(final Number number) {
    // Compares by signum, so zero is recognised in any Number type and at any scale, such as 0.00.
    return NumberUtil.toBigDecimal(number).signum() == 0;
  }

  public static Iterable<? extends CharSequence> getRangeSqlPredicates(final Range<?> range, final GWJdbcType jdbcType, final String columnName) {
    Object min = range.getStart();
    Object max = range.getEnd();
    final List<? extends CharSequence> predicates;
    if (min == null && max == null) {
      // An unbounded range yields no predicate at all.
      predicates = Collections.emptyList();
    }
    else {
      StringBuilder buf = new StringBuilder();
      buf.append(columnName).append(" IS NOT NULL AND (");
      final ArrayList<String> expressions = new ArrayList<String>();
      if (min != null) {
        // The predicate describes violations, so an open start also rejects the bound itself: (1,
        // ...) gives col <= 1, while [1, ...] gives col < 1.
        final String cmp = range.isOpenStart() ? "<=" : "<";
        expressions.add(columnName + " " + cmp + " " + DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(min, jdbcType));
      }
      if (max != null) {
        final String cmp = range.isOpenEnd() ? ">=" : ">";
        expressions.add(columnName + " " + cmp + " " + DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(max, jdbcType));
      }
      // Comparisons are joined with OR inside the parentheses: a range [1, 10] on column X yields
      // X IS NOT NULL AND (X < 1 OR X > 10), with each bound rendered by the database support for
      // jdbcType, so null values are never reported.
      for (int i = 0; i < expressions.size(); i++) {
        final String expr = expressions.get(i);
        if (i > 0) {
          buf.append(" OR ");
        }
        buf.append(expr);
      }
      buf.append(")");
      predicates = Collections.singletonList(buf);
    }
    return predicates;
  }
}
