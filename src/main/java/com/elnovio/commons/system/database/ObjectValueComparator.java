package com.elnovio.commons.system.database;

import com.elnovio.commons.util.Relop;

import org.apache.commons.collections.ComparatorUtils;
import gw.pl.persistence.core.Key;

import java.util.Comparator;

public class ObjectValueComparator implements Comparator {

  public static final ObjectValueComparator COMPARATOR = new ObjectValueComparator();

  /**
   * Compares two objects using the specified relational operation.
   * IMPORTANT: the first argument is the value detected in the bean, the second is the value to match.
   * This means if using a gt, the returned result will be true if the beanValue is greater than the predicateValue.
   *
   * @param relop the relational operation to use
   * @param beanValue the bean value
   * @param predicateValue the value to compare against
   * @return true if the relation is true
   */
  public static boolean compareValues( Relop relop, Object beanValue, Object predicateValue )
  {
    int comparison = COMPARATOR.compare(beanValue, predicateValue);
    if (relop.equals(Relop.EQ_RELOP))
    {
      return  comparison == 0;
    }
    else if (relop.equals(Relop.GE_RELOP))
    {
      return  comparison == 0 || comparison > 0;
    }
    else if (relop.equals(Relop.GT_RELOP))
    {
      return  comparison > 0;
    }
    else if (relop.equals(Relop.LE_RELOP))
    {
      return  comparison == 0 || comparison < 0;
    }
    else if (relop.equals(Relop.LT_RELOP))
    {
      return  comparison < 0;
    }
    else
    {
      //assume not equals
      return  comparison != 0;
    }
  }

  /**
   * Returns true if the passed in value is between the first two values, inclusively and null is not allowed.  All arguments must be the
   * same type or an exception will be thrown.
   * @param compareValue The value to test
   * @param lowerBound The lower bounding value
   * @param upperBound The upper bounding value
   * @return true if the passed in value is between the first two values, inclusively
   */
  public static boolean compareBetweenValues( Object compareValue, Object lowerBound, Object upperBound )
  {
    // Any null argument gives false. Both bounds are inclusive, so 5 lies between 1 and 5.
    if( compareValue != null && lowerBound != null && upperBound != null )
    {
      return compareValues(Relop.GE_RELOP, compareValue, lowerBound) && compareValues(Relop.LE_RELOP, compareValue, upperBound);
    }
    else
    {
      return false;
    }
  }

  public int compare( Object o1, final Object o2 )
  {
    // Nulls order before every non-null value, and two nulls compare equal.
    if( o2 == null )
    {
      return o1 == null ? 0 : 1;
    }
    else if( o1 == null )
    {
      return -1;
    }
    else if( o1 instanceof Key )
    {
      // Key object is special
      long v1;
      if( o1 instanceof Key )
      {
        v1 = ( (Key) o1 ).getValue();
      }
      else
      {
        v1 = ( (Integer) o1 ).intValue();
      }

      // o2 must be a Key or an Integer. Anything else throws ClassCastException.
      long v2;
      if( o2 instanceof Key )
      {
        v2 = ( (Key) o2 ).getValue();
      }
      else
      {
        v2 = ( (Integer) o2 ).intValue();
      }

      long result = v1 - v2;
      return result < 0
          ? -1
          : result == 0 ? 0 : 1;
    }
    else if( o1 instanceof Number)
    {
      // Numbers of any mix of types are compared as doubles, so 2 against 2.5 gives signum(-0.5),
      // which is -1. A NaN difference casts to 0, meaning equal. A non-Number o2 throws
      // ClassCastException.
      double v2 = ((Number) o2).doubleValue();
      double v1 = ((Number) o1).doubleValue();
      return (int) Math.signum( v1 - v2 );
    }
    else if( o1 instanceof Comparable )
    {
      // Strings, dates and other Comparable values use their own compareTo against o2.
      return ( (Comparable) o1 ).compareTo( o2 );
    }
    else if( o1 instanceof Boolean )
    {
      return ComparatorUtils.booleanComparator( true ).compare( o1, o2 );
    }
    else
    {
      // Reached only for non-null values that are neither a Key, a Number nor a Comparable.
      throw new IllegalArgumentException( "Bean value cannot be compared.  Don't about the class " + o1.getClass() );
    }
  }

  /**
   * Any pair that is not two Strings is ordered exactly as compare orders it, with nulls first.
   */
  public int compareIgnoreCase( Object o1, Object o2 )
  {
    //Only apply ignore case to Strings
    if( o1 instanceof String && o2 instanceof  String)
    {
      return ((String)o1).compareToIgnoreCase((String)o2);
    }
    else
    {
      return compare( o1, o2 );
    }
  }
}
