package com.elnovio.pl.web.config.types;

public enum UserInputRestrictionType {

  defaultForType,

  // DEFAULT + INPUT PATTERNS ONLY

  all,
  numerals,
  integer,
  phone,
  decimal,

  // INPUT PATTERNS + LANGUAGE CHAR SETS

  // english
  alphabeticAToZ,
  alphabeticAToZNumeric,
  alphabeticAToZNameChars,

  // global
  alphabeticGlobal,
  alphabeticGlobalNumeric,
  alphabeticGlobalNameChars,

  // CUSTOM PATTERNS

  customPerCharacterRegex1,
  customPerCharacterRegex2,

  ;

  /**
   * Determines whether the given input type is expected to present numeric values
   * that use grouping separator (e.g. "," ".").
   */
  public static boolean usesGroupingSeparators(UserInputRestrictionType inputRestrictionType) {
    // Only integer and decimal count. Numerals, phone and a null argument all return false.
    return inputRestrictionType == integer || inputRestrictionType == decimal;
  }

}
