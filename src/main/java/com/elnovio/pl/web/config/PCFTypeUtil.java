package com.elnovio.pl.web.config;

import com.elnovio.pl.web.codegen.ScopeBase;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Location;

/**
 * Contains utility methods for converting between Gosu API types and internal implementation types.
 */
public class PCFTypeUtil {
  /**
   * Returns the PCFElement corresponding to a given PCFElementConfig, searching upward
   * from the given element.
   */
  public static PCFElement getWidget(PCFElementConfig config, Object obj) {
    // obj must be a PCFElement or null, else ClassCastException.
    PCFElement element = (PCFElement) obj;
    // First look for a widget whose config is exactly the config reference
    while (element != null && element.getConfig() != config) {
      element = element.getParent();
    }
    // Reached when no ancestor holds this exact config instance.
    if (element == null) {
      element = (PCFElement) obj;
      // Otherwise find the nearest config that has generated code, and the widget
      // whose config matches it by class and id
      while (config != null && !GeneratesClassCode.Util.hasCode(config)) {
        config = config.getParent();
      }
      while (element != null && !isSameConfig(element.getConfig(), config)) {
        element = element.getParent();
      }
    }

    // Null when neither search found a match.
    return element;
  }

  public static boolean isSameConfig(PCFElementConfig config1, PCFElementConfig config2) {
    // Identical references match, including two nulls. Otherwise both need the same runtime class
    // and equal non-null ids, so id-less configs match only themselves.
    if (config1 == config2) {
      return true;
    }
    if (config1 == null || config2 == null) {
      return false;
    }

    return config1.getClass().equals(config2.getClass()) &&
            config1.getId() != null &&
            config2.getId() != null &&
            config1.getId().equals(config2.getId());
  }

  public static Location getLocationWidget(pcf.api.Location location) {
    if (location instanceof ScopeBase) {
      // Scope wrappers are unwrapped to their delegate; any other value is cast directly.
      return (Location) ((ScopeBase) location).__getDelegate();
    } else {
      return (Location) location;
    }
  }

  public static Destination getDestinationImpl(pcf.api.Destination destination) {
    return (Destination) destination;
  }
}
