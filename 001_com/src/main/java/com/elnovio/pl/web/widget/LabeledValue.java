/*
 * Holds a display label and its value, where the label is either a literal string or a DisplayKey
 * that is localized on each read. Instances sort by label, ignoring case, and are equal only when
 * both the label text and the value match.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.util.ArgCheck;

public class LabeledValue implements Comparable
{
  public static final LabeledValue[] EMPTY_ARRAY = new LabeledValue[0];

  private DisplayKey _labelKey;
  private String _label;
  private String _value;

  public LabeledValue( String label, String value )
  {
    ArgCheck.nonNull(label, "label");
    ArgCheck.nonNull(value, "value");
    _label = label;
    _value = value;
  }
  public LabeledValue( DisplayKey key, String value )
  {
    ArgCheck.nonNull(key, "label");
    ArgCheck.nonNull(value, "value");
    _labelKey = key;
    _value = value;
  }

  public String getLabel()
  {
    // Each constructor sets only one of the two label fields, so the key is used when present and
    // the literal string otherwise.
    return (_labelKey != null) ? _labelKey.localize() : _label;
  }

  public String getValue()
  {
    return _value;
  }

  public int compareTo( Object o )
  {
    // Only labels are compared, ignoring case, so "apple" sorts before "Banana". A
    // non-LabeledValue argument throws ClassCastException.
    return getLabel().compareToIgnoreCase( ((LabeledValue) o).getLabel() );
  }

  public boolean equals( Object o )
  {
    if ( this == o )
    {
      return true;
    }
    if ( !( o instanceof LabeledValue ) )
    {
      return false;
    }

    final LabeledValue labeledValue = (LabeledValue) o;

    if ( !getLabel().equals( labeledValue.getLabel() ) )
    {
      return false;
    }
    if ( !_value.equals( labeledValue._value ) )
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    int result;
    // Combines the same label text and value that equals compares, so equal objects hash alike.
    result = getLabel().hashCode();
    result = 29 * result + _value.hashCode();
    return result;
  }

  public String toString()
  {
    return getLabel() + ": " + _value;
  }
}
