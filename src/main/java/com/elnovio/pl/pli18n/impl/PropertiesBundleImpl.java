/*
 * Answers lookups from one merged property map and formats each value with this bundle's locale.
 * Missing keys are sent to the fallback bundle if there is one. Otherwise they are rendered as the
 * key followed by its arguments.
 */
package com.elnovio.pl.pli18n.impl;

import com.elnovio.pl.pli18n.api.PropertiesBundle;
import com.ibm.icu.util.ULocale;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesBundleImpl implements PropertiesBundle {

  private final Map<String, String> _propertyMap;
  private final PropertiesBundle _fallbackBundle;
  private ULocale _locale;
  /**
   * One flag per instance, so only the first missing key is ever logged, whatever key comes later.
   */
  private boolean _errorAlreadyReported = false;

  public PropertiesBundleImpl(Map<String, String> propertyMap, PropertiesBundle fallbackBundle, ULocale locale) {
    _propertyMap = propertyMap;
    _fallbackBundle = fallbackBundle;
    _locale = locale;
  }

  @Override
  public String localize(String property, Object... arguments) {
    if (_propertyMap.containsKey(property)) {
      String value = _propertyMap.get(property);
      return GWMessageFormat.format(value, _locale, arguments);
    } else {
      if (_fallbackBundle != null) {
        if (! _errorAlreadyReported) {
          getLogger().error(
              "No property definition for " + property + " was found for locale " + _locale.toString() + ", so loading the en_US version");
          _errorAlreadyReported = true;
        }
        // The fallback formats with its own locale, so dates and numbers come out in en_US style.
        return _fallbackBundle.localize(property, arguments);
      } else {
        if (! _errorAlreadyReported) {
          getLogger().error("No property definition for " + property + " was found for locale " + _locale.toString());
          _errorAlreadyReported = true;
        }
        // Example: localize("greet", "Bob", 5) with no definition returns "greet(Bob, 5)". With no
        // arguments it returns just "greet".
        return localizeMissingProperty(property, arguments);
      }
    }
  }

  private String localizeMissingProperty(String property, Object[] arguments) {
    StringBuilder sb = new StringBuilder();
    sb.append(property);
    if (arguments.length > 0) {
      sb.append("(");
      for (int i = 0; i < arguments.length; i++) {
        if (i > 0) {
          sb.append(", ");
        }
        sb.append(GWMessageFormat.formatArgument(arguments[i], _locale));
      }
      sb.append(")");
    }
    return sb.toString();
  }


  private Logger getLogger() {
    return LoggerFactory.getLogger(this.getClass());
  }

}
