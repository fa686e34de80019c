package com.elnovio.pl.system.locale;

import com.elnovio.commons.util.PropertyKey;
import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.HashMap;

/**
 * This class provides an interface to display key based message strings
 * that may have associated with them variable arguments.
 */
public class DisplayKey extends PropertyKey {
  /**
   * Package-private, so display keys are created only within this package.
   */
  DisplayKey(HashMap keyMap, Object keyData) {
    super(keyMap, keyData);
  }

  /**
   * Resolves through whichever Locales is registered at call time.
   */
  public String localize() {
    return PLDependencies.getLocales().getProperty(this);
  }

  public String localize(Object... msgArgs) {
    return PLDependencies.getLocales().getProperty(this, msgArgs);
  }

}
