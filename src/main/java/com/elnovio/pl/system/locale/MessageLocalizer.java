/*
 * Looks up a display key through the languages service registered in PLDependencies and formats it
 * with the given arguments.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.pl.system.dependency.PLDependencies;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class MessageLocalizer {
  /**
   * Only the PropertyKey annotation uses this; the lookup below never reads it.
   */
  @NonNls private static final String BUNDLE = "locale.display";

  @NotNull
  public String getLocalizedMessage(@NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... messageArguments) {
    return PLDependencies.getLanguages().getProperty(messageKey, messageArguments);
  }
}
