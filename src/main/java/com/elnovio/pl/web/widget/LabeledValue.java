/*
 * Pairs a display label with a string value. The label is either literal text or a display key
 * that is resolved on every read. Ordering, equality and hashing all use the resolved label.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.pl.util.ArgCheck;

public class LabeledValue implements Comparable
{
  public static final LabeledValue[] EMPTY_ARRAY = new LabeledValue[0];

  private DisplayKey _labelKey;
  private String _label;
  private String _value;

  public LabeledValue( String label, String value )
  {
    ArgCheck.nonNull( label, "label" );
    ArgCheck.nonNull( value, "value" );
    _label = label;
    _value = value;
  }

  public LabeledValue( DisplayKey key, String value )
  {
    // Both constructors reject null. This one leaves _label null, so getLabel must resolve the
    // key.
    ArgCheck.nonNull( key, "label" );
    ArgCheck.nonNull( value, "value" );
    _labelKey = key;
    _value = value;
  }

  public String getLabel()
  {
    return _labelKey != null ? gw.api.locale.DisplayKey.get( _labelKey.getTag() ) : _label;
  }

  public String getValue()
  {
    return _value;
  }

  @Override
  public int compareTo( Object o )
  {
    // Orders by label ignoring case, while equals compares labels with case. So "a" and "A"
    // compare as 0 but are not equal.
    return getLabel().compareToIgnoreCase( ( (LabeledValue) o ).getLabel() );
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o ) return true;
    if( !( o instanceof LabeledValue ) ) return false;

    LabeledValue labeledValue = (LabeledValue)o;

    if( !getLabel().equals( labeledValue.getLabel() ) ) return false;
    //noinspection RedundantIfStatement
    if( !_value.equals( labeledValue._value ) ) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    int result = getLabel().hashCode();
    result = 29 * result + _value.hashCode();
    return result;
  }

  @Override
  public String toString()
  {
    return getLabel() + ": " + _value;
  }
}
