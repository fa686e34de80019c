/*
 * Holds the settings of an element that exposes a widget under a name, with an optional value type
 * and optional flags. The setters receive raw string attribute values. afterDeserialize turns the
 * comma-separated flags string into a set once deserialization has finished. getName works out the
 * name lazily from the widget reference unless setName has already set one. getIteratorValueType
 * reports the same type as getValueType.
 */
package com.elnovio.pl.web.symbol;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.find.PCFIteratorConfigUtil;
import com.elnovio.pl.web.schema.current.HasIterator;

import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.lang.StringUtils;

public class ExposeElementConfig extends PCFElementConfig implements HasIterator {
  private String _widget;
  private String _name;
  private boolean _applicable;
  private LazyType _valueType;
  private String _flags;
  /**
   * Transient and built only by afterDeserialize. It stays null when the flags string is null or
   * empty, so getFlags can return null.
   */
  private transient HashSet<String> _flagsList;

  public void setWidget(String widget) {
    _widget = widget;
  }

  public void setValueType(String typeName) {
    // The type name is wrapped in a lazy reference, and getValueType resolves it through get() on
    // each call.
    _valueType = PebblesIntrinsicTypeReference.create(typeName);
  }

  public void setApplicable(String applicable) {
    _applicable = Boolean.parseBoolean(applicable);
  }

  public String getWidget() {
    return _widget;
  }

  public IType getValueType() {
    return _valueType == null ? null : _valueType.get();
  }

  public boolean isApplicable() {
    return _applicable;
  }

  public String getName() {
    // The derived name is cached, so setting the widget after the first call no longer changes the
    // name.
    if (_name == null) {
      _name = getName(_widget);
    }
    return _name;
  }

  /**
   * For a widget that isRefedId accepts, this returns the second element of parseRefId. Any other
   * widget string is returned unchanged.
   */
  public static String getName(String widget) {
    if (PCFIteratorConfigUtil.isRefedId(widget)) {
      return PCFIteratorConfigUtil.parseRefId(widget)[1];
    } else {
      return widget;
    }
  }

  public void setName(String as) {
    _name = as;
  }

  /**
   * True when the widget string contains no dot. The widget must be set before this is called.
   */
  public boolean isInline() {
    return _widget.indexOf(".") == -1;
  }

  public boolean matches(String var) {
    return getName().equals(var);
  }

  public HashSet<String> getFlags() {
    return _flagsList;
  }

  public void setFlags(String flags) {
    _flags = flags;
  }

  @Override
  public void afterDeserialize() {
    super.afterDeserialize();
    if (_flags == null || _flags.length() == 0) {
      return;
    }
    _flagsList = new HashSet<String>();
    // Spaces are removed before splitting, so "a, b" yields the flags a and b. StringUtils.split
    // drops empty tokens, so "a,,b" also yields only two flags.
    String[] flagNames = StringUtils.split(_flags.replaceAll(" ", ""), ",");
    _flagsList.addAll(Arrays.asList(flagNames));
  }

  public IType getIteratorValueType() {
    return getValueType();
  }
}
