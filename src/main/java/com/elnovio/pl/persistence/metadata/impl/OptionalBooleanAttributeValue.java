/*
 * Wraps a boolean attribute that may be absent, and is built from the attribute's raw string. Null
 * or blank text gives the shared EMPTY instance. Any other text is parsed to true or false.
 */
package com.elnovio.pl.persistence.metadata.impl;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OptionalBooleanAttributeValue {

  /** The string rep of {@link Boolean#TRUE}. */
  public static final String TRUE_ATTRIBUTE_VALUE = "true";

  /** The string rep of {@link Boolean#FALSE} */
  public static final String FALSE_ATTRIBUTE_VALUE = "false";

  /**
   * A single shared instance stands for every absent value.
   */
  static final OptionalBooleanAttributeValue EMPTY = new OptionalBooleanAttributeValue( null );

  @Nullable
  private final Boolean _value;

  @NotNull
  static OptionalBooleanAttributeValue valueOf( @Nullable String value ) {
    if (value == null) {
      return EMPTY;
    }

    String trimmed = value.trim();
    if (trimmed.isEmpty()) {
      return EMPTY;
    }

    // Boolean.valueOf gives true only for "true" in any letter case; any other text, such as "yes"
    // or "1", gives false rather than absent.
    return new OptionalBooleanAttributeValue( Boolean.valueOf(trimmed) );
  }

  private OptionalBooleanAttributeValue( @Nullable Boolean value ) {
    _value = value;
  }

  public boolean isPresent() {
    return _value != null;
  }

  public boolean get() {
    // Call isPresent first; an absent value cannot be read as a default.
    if (_value == null) throw new NoSuchElementException();
    return _value;
  }
}
