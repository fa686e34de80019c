package com.elnovio.pl.metadata.codegen.studio;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The plug-in's user-visible texts, from the Messages resource bundle beside this class.
 */
public class Messages {
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(Messages.class.getName());

  /**
   * The text of the given key with the arguments put in its {0}, {1}, ... places.
   */
  public static String message(String key, Object... params) {
    return MessageFormat.format(BUNDLE.getString(key), params);
  }
}
