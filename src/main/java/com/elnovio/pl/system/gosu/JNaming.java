package com.elnovio.pl.system.gosu;

import javax.lang.model.SourceVersion;

/**
 * Checks on names that become Java names in generated code, such as metadata tags.
 */
public class JNaming {
  private JNaming() {
  }

  /**
   * True for a name the Java language accepts as an identifier: a letter, '_' or '$' followed by
   * letters, digits, '_' or '$', and not a keyword or literal such as "class" or "null". Null and
   * the empty string give false.
   */
  public static boolean isValidJavaIdentifier(String name) {
    return name != null && SourceVersion.isIdentifier(name) && !SourceVersion.isKeyword(name);
  }
}
