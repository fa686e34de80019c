/*
 * Orders mixed query values for in-memory filtering and aggregation. compare ranks nulls lowest,
 * then compares Keys by integer value, numbers as doubles and other Comparables by their own
 * order. compareValues and compareBetweenValues turn that order into relational tests.
 */
package com.elnovio.commons.system.database;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.Relop;

import java.util.Comparator;

import org.apache.commons.collections.ComparatorUtils;

public class ObjectValueComparator implements Comparator
{
  static public ObjectValueComparator COMPARATOR = new ObjectValueComparator();

  /**
   * Any relop other than EQ, GE, GT, LE and LT is treated as not-equal.
   */
  static public boolean compareValues( Relop relop, Object beanValue, Object predicateValue )
  {
    int compare = COMPARATOR.compare( beanValue, predicateValue );

    if( relop.equals( Relop.EQ_RELOP ) )
    {
      return compare == 0;
    }
    else if( relop.equals( Relop.GE_RELOP ) )
    {
      return compare == 0 || compare > 0;
    }
    else if( relop.equals( Relop.GT_RELOP ) )
    {
      return compare > 0;
    }
    else if( relop.equals( Relop.LE_RELOP ) )
    {
      return compare == 0 || compare < 0;
    }
    else if( relop.equals( Relop.LT_RELOP ) )
    {
      return compare < 0;
    }
    else
    {
      return compare != 0;
    }
  }

  static public boolean compareBetweenValues( Object compareValue, Object lowerBound, Object upperBound )
  {
    // Both bounds are inclusive and any null makes the result false; for example 5 lies between 1
    // and 5.
    return compareValue != null && lowerBound != null && upperBound != null &&
        compareValues( Relop.GE_RELOP, compareValue, lowerBound ) &&
        compareValues( Relop.LE_RELOP, compareValue, upperBound );
  }

  public int compare( Object beanValue, Object predicateValue )
  {
    int compare = 0;
    if( predicateValue == null ) // null values are less than everything else
    {
      compare = ( beanValue == null ? 0 : 1 );
    }
    else if( beanValue == null )
    {
      compare = -1;
    }
    else if( beanValue instanceof Key )
    {
      // Compares key values by subtraction; a predicate that is not a Key is cast to Integer.
      int beanV1 = beanValue instanceof Key ? ((Key) beanValue).getValue() : (Integer) beanValue;
      int predV1 = predicateValue instanceof Key ? ((Key) predicateValue).getValue() : (Integer) predicateValue;
      compare = beanV1 - predV1;
    }
    else if( beanValue instanceof Number )
    {
      double predDoubleValue = predicateValue == null ? 0 : ((Number) predicateValue).doubleValue();
      // Mixed numeric types compare by double value, so Integer 3 against Double 3.0 gives 0; a
      // predicate that is not a Number throws ClassCastException.
      compare = Double.compare( ((Number) beanValue).doubleValue(), predDoubleValue );
    }
    else if( beanValue instanceof Comparable )
    {
      compare = ( (Comparable) beanValue ).compareTo( predicateValue );
    }
    else if( beanValue instanceof Boolean )
    {
      compare = ComparatorUtils.booleanComparator( true ).compare( beanValue, predicateValue );
    }
    else
    {
      // Reached for values that are not a Key, a Number or a Comparable.
      throw new IllegalArgumentException( "Bean value cannot be compared.  Don't about the class " + beanValue.getClass() );
    }
    return compare;
  }
  
  public int compareIgnoreCase(Object beanValue, Object predicateValue) {
    // Case is ignored only when both values are Strings; otherwise the order is the same as
    // compare.
    if ( beanValue instanceof String && predicateValue instanceof String ) {
      return ( (String)beanValue ).compareToIgnoreCase( (String)predicateValue );
    } else {
      return this.compare( beanValue, predicateValue );
    }
  }
}
