/*
 * Validates numbers against a Range and builds SQL that finds column values outside a Range.
 * checkRange throws PLDataTypeException when the value falls outside, with a localized reason and
 * a display key chosen by which bounds exist, whether each is open, and whether a single bound is
 * zero. getRangeSqlPredicates turns the same bounds into SQL comparisons for a column. The class
 * keeps no state.
 */
package gw.datatype.impl;

import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.util.NumberUtil;

import gw.api.util.Range;
import gw.datatype.JdbcType;
import gw.lang.reflect.IPropertyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.elnovio.pl.system.database.DatabaseDependencies.getDatabase;
import static com.elnovio.pl.system.locale.PLDisplayKeys.*;

/**
 * Handlers for number range constraints.
 */
class NumberConstraintsHandlers {

  private NumberConstraintsHandlers() {
    // static; may not be instantiated
  }

  /**
   * Checks whether the given Range is satisfied by the given value
   *
   * @param <T> (class of Range bounds)
   * @param range the range the value must lie in
   * @param property an example property with the given Range; may be null
   * @param value the value to check
   * @throws PLDataTypeException if the value is not in the range
   */
  public static <T extends Number> void checkRange( Range<T> range, IPropertyInfo property, T value ) {
    // Values inside the range return at once; all the work below only builds the failure message.
    if ( !range.includes( value ) ) {
      String propertyName = property == null ? null : property.getName();
      String reason;
      DisplayKey displayKey;
      Object[] displayKeyArgs;

      // The display key arguments are the bounds themselves, so a localized message and the thrown
      // exception carry the same numbers.
      if ( range.getStart() != null ) {
        if ( range.getEnd() != null ) {
          displayKeyArgs = new Object[]{ range.getStart(), range.getEnd() };
          if ( range.isOpenStart() ) {
            if ( range.isOpenEnd() ) {
              displayKey = Java_Validation_Number_Range_Open;
              reason = Java_Validation_Number_Range_Open.localize( propertyName, range.getStart(), range.getEnd() );
            } else {
              displayKey = Java_Validation_Number_Range_Open_Closed;
              reason = Java_Validation_Number_Range_Open_Closed.localize( propertyName, range.getStart(), range.getEnd() );
            }
          } else {
            if ( range.isOpenEnd() ) {
              displayKey = Java_Validation_Number_Range_Closed_Open;
              reason = Java_Validation_Number_Range_Closed_Open.localize( propertyName, range.getStart(), range.getEnd() );
            } else {
              displayKey = Java_Validation_Number_Range_Closed;
              reason = Java_Validation_Number_Range_Closed.localize( propertyName, range.getStart(), range.getEnd() );
            }
          }
        } else { // range.getEnd() == null
          // With only a lower bound, a zero bound picks a fixed sign message; the property name is
          // not passed to it.
          displayKeyArgs = new Object[]{ range.getStart() };
          if ( range.isOpenStart() ) {
            // For example, an open start of 0 means only values above zero are allowed, which
            // picks the "no non-positives" key.
            if ( isZero( range.getStart() ) ) {
              displayKey = Java_Validation_Number_NoNonPositives;
              reason = Java_Validation_Field_NonPositiveMoneyException_Reason.localize();
            } else {
              displayKey = Java_Validation_Number_Floor_Exclusive;
              reason = Java_Validation_Number_Floor_Exclusive.localize( propertyName, range.getStart() );
            }
          } else {
            if ( isZero( range.getStart() ) ) {
              displayKey = Java_Validation_Number_NoNegatives;
              reason = Java_Validation_Field_NegativeValueException_Reason.localize();
            } else {
              displayKey = Java_Validation_Number_Floor;
              reason = Java_Validation_Number_Floor.localize( propertyName, range.getStart() );
            }
          }
        }
      } else { // range.getStart() == null
        // The branches assume a range with no start has an end.
        assert range.getEnd() != null : range;
        displayKeyArgs = new Object[]{ range.getEnd() };
        if ( range.isOpenEnd() ) {
          if ( isZero( range.getEnd() ) ) {
            displayKey = Java_Validation_Number_NoNonNegatives;
            reason = Java_Validation_Field_NonNegativeValueException_Reason.localize();
          } else {
            displayKey = Java_Validation_Number_Ceiling_Exclusive;
            reason = Java_Validation_Number_Ceiling_Exclusive.localize( propertyName, range.getEnd() );
          }
        } else {
          if ( isZero( range.getEnd() ) ) {
            displayKey = Java_Validation_Number_NoPositives;
            reason = Java_Validation_Field_PositiveValueException_Reason.localize();
          } else {
            displayKey = Java_Validation_Number_Ceiling;
            reason = Java_Validation_Number_Ceiling.localize( propertyName, range.getEnd() );
          }
        }
      }

      // The exception carries the property, which may be null, the rejected value, the reason text
      // and the key's tag with its arguments.
      throw new PLDataTypeException( property, value,
        reason, displayKey.getTag(), displayKeyArgs );

    }
  }

  /**
   * Compares through BigDecimal signum, so zero of any Number type counts, including 0.00 or 0L.
   */
  private static boolean isZero( Number number ) {
    return NumberUtil.toBigDecimal( number ).signum() == 0;
  }

  /**
   * Builds a SQL predicate matching column values that lie outside the given range.
   */
  public static Iterable<? extends CharSequence> getRangeSqlPredicates( Range<?> range, JdbcType jdbcType, String columnName ) {
    Object min = range.getStart();
    Object max = range.getEnd();
    List<? extends CharSequence> predicates;

    // A range with no bounds excludes nothing, so no predicate is returned.
    if ( min == null && max == null ) {
      predicates = Collections.emptyList();
    } else {
      StringBuilder buf = new StringBuilder();
      // Null column values are never reported as out of range.
      buf.append( columnName ).append( " IS NOT NULL AND (" );

      ArrayList<String> expressions = new ArrayList<String>();
      if ( min != null ) {
        // An open start excludes the bound itself, so a value equal to min is outside; a closed
        // start rejects only values strictly below it.
        String cmp = range.isOpenStart() ? "<=" : "<";
        expressions.add( columnName + " " + cmp + " " + getDatabase().getDBSupport().getSQLStringValue( min, jdbcType ) );
      }
      if ( max != null ) {
        // The upper bound follows the same rule: an open end also rejects a value equal to max.
        String cmp = range.isOpenEnd() ? ">=" : ">";
        expressions.add( columnName + " " + cmp + " " + getDatabase().getDBSupport().getSQLStringValue( max, jdbcType ) );
      }
      // The comparisons are joined with OR inside the parentheses. For [5, 10) on column C this
      // yields "C IS NOT NULL AND (C < 5 OR C >= 10)".
      for ( int i = 0; i < expressions.size(); i++ ) {
        String expr = expressions.get( i );
        if ( i > 0 ) {
          buf.append( " OR " );
        }
        buf.append( expr );
      }

      buf.append( ")" );
      // The single element is the StringBuilder itself, not a String copy.
      predicates = Collections.singletonList( buf );
    }

    return predicates;
  }

}
