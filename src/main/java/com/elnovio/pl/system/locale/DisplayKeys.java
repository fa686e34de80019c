package com.elnovio.pl.system.locale;

import java.lang.reflect.Method;

/**
 * Constants used when building calls to the DisplayKey resolving method.
 */
public class DisplayKeys {

  public static final String BUNDLE_PACKAGE_NAME = gw.api.locale.DisplayKey.class.getPackage().getName();
  public static final String BUNDLE_CLASS_NAME = gw.api.locale.DisplayKey.class.getSimpleName();
  /**
   * Resolved once at class load; if no method carries the annotation, class initialization fails
   * and every later use of this class fails too.
   */
  public static final String BUNDLE_METHOD_NAME = getResolveMethodName();

  // Finds the name of the method annotated as the resolving method.
  private static String getResolveMethodName() {
    // getMethods() sees only public methods, inherited ones included; the first annotated one
    // found wins.
    for (Method m : gw.api.locale.DisplayKey.class.getMethods()) {
      if (m.isAnnotationPresent(gw.api.locale.DisplayKey.ResolveKeyMethod.class)) {
        return m.getName();
      }
    }

    throw new IllegalStateException("There no method marked as resolving in the " + gw.api.locale.DisplayKey.class.getName());
  }

  /*
   * Generates string that formatted in a way so it can be evaluated by Gosu parser as call to DisplayKey
   * resolving method.
   */
  public static String asGosuResolveCall(String key, Object ... params) {
    // Params are appended unquoted, so each must already read as a Gosu expression; the key is
    // quoted but not escaped, so it must not contain a quote.
    String paramsPart = "";
    for (Object p : params) {
      paramsPart += ", " + p;
    }
    return BUNDLE_CLASS_NAME + "." + BUNDLE_METHOD_NAME + "(\"" + key + "\"" + paramsPart + ")";
  }
}
