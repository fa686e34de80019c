/*
 * Holds the settings of a widget reference. Its name is the widget string, its value type is
 * resolved lazily, and its flags are parsed after deserialization into a set that keeps the order
 * they were written in.
 */
package com.elnovio.pl.web.symbol;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.schema.current.HasIterator;

import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.apache.commons.lang.StringUtils;

public class ReferencedWidgetElementConfig extends PCFElementConfig implements HasIterator {
  private String _widget;
  private String _flags;
  /**
   * Null until afterDeserialize runs with a non-null flags string.
   */
  private transient LinkedHashSet<String> _flagsList;
  private LazyType _valueType;

  public String getName() {
    return _widget;
  }

  public LazyType getTypeReference() {
    return _valueType;
  }

  public IType getIteratorValueType() {
    return _valueType == null ? null : _valueType.get();
  }

  public HashSet<String> getFlags() {
    return _flagsList;
  }

  @Override
  public void afterDeserialize() {
    super.afterDeserialize();
    // Only null skips parsing. An empty flags string produces an empty set rather than null.
    if (_flags == null) {
      return;
    }
    _flagsList = new LinkedHashSet<String>();
    String[] flagNames = StringUtils.split(_flags.replaceAll(" ", ""), ",");
    _flagsList.addAll(Arrays.asList(flagNames));
  }
}
