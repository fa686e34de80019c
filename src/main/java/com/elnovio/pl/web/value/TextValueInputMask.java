package com.elnovio.pl.web.value;

import java.util.Optional;

/**
 * This is an immutable value type that represents an input mask that imparts limitations on the entry of text
 * input values.  All text input masks are permissible as empty values are allowed and would be the result of
 * deleting all of the previously entered content.  This value type also encapsulates form placeholder character
 * sensitivity.
 */
@SuppressWarnings("WeakerAccess")
public final class TextValueInputMask
{
  public static final char DEFAULT_PLACEHOLDER_CHARACTER = '#';
  /**
   * NUL marks a date/time mask with no placeholder; a mask given NUL through
   * fromMaskStringWithPlaceholderChar is also treated as date/time.
   */
  private static final char NO_PLACEHOLDER_CHARACTER = '\0';

  private final String _mask;
  private final char _placeholderCharacter;

  /**
   * This input mask permits input of any character and treats the '#' symbol as the placeholder character.
   *
   * @param mask The mask to limit entered text.
   */
  public static TextValueInputMask fromMaskString( final String mask )
  {
    return new TextValueInputMask( mask, DEFAULT_PLACEHOLDER_CHARACTER );
  }

  /**
   * This input mask permits input of any character and treats a custom symbol as the placeholder character.
   *
   * @param mask                 The mask to limit entered text.
   * @param placeholderCharacter The character that acts as a placeholder for entered text.
   */
  public static TextValueInputMask fromMaskStringWithPlaceholderChar( final String mask, final char placeholderCharacter )
  {
    return new TextValueInputMask( mask, placeholderCharacter );
  }

  /**
   * This input mask is a date/time mask.  Such masks do not have any sense of a placeholder character.
   *
   * @param dateTimeMask The date mask to use to limit the entered value.
   */
  public static TextValueInputMask fromDateTimeMaskString( final String dateTimeMask )
  {
    return new TextValueInputMask( dateTimeMask, NO_PLACEHOLDER_CHARACTER );
  }

  private TextValueInputMask( final String mask, final char placeholderCharacter )
  {
    _mask = mask;
    _placeholderCharacter = placeholderCharacter;
  }

  public String getMask()
  {
    return _mask;
  }

  public Optional<Character> getCustomPlaceholderCharacter()
  {
    // A placeholder is reported only when it differs from the default. For example, '_' gives
    // Optional.of('_'), while '#' or a date/time mask gives empty.
    final boolean placeholderCharacterPresent = _placeholderCharacter != DEFAULT_PLACEHOLDER_CHARACTER && !isDateTimeMask();

    return placeholderCharacterPresent ? Optional.of( _placeholderCharacter ) : Optional.empty();
  }

  public boolean valueEqualsMask( final String value )
  {
    // Exact, case-sensitive comparison; a null value gives false.
    return _mask.equals( value );
  }

  public boolean isActiveMask()
  {
    // Date/time masks are always active; any other mask needs at least one placeholder. For
    // example, "##-##" with '#' is active and "ABC" is not.
    return isDateTimeMask() || _mask.indexOf( _placeholderCharacter ) >= 0;
  }

  private boolean isDateTimeMask()
  {
    return _placeholderCharacter == NO_PLACEHOLDER_CHARACTER;
  }
}
