// Stand-in for the IntelliJ SDK's LangDataKeys (not in Maven Central's com.intellij:openapi:7.0.3): only the members this code calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.module.Module;

public class LangDataKeys {
  /** The modules selected where an action was invoked; the same key as the SDK's DataKeys. */
  public static final DataKey<Module[]> MODULE_CONTEXT_ARRAY = DataKeys.MODULE_CONTEXT_ARRAY;
}
