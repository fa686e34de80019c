package com.elnovio.commons.metadata.internal.validator;

/**
 * Holds only the validation level enum and declares no methods of its own.
 */
public interface IMetadataValidator {

  public enum ValidationLevel {
    /**
     * The default is used for general purposes so throwing errors
     * is an appropriate default behavior for this level.
     */
    DEFAULT,

    /**
     * The server level is intended to be more conservative than
     * the default level. The purpose of this is so we can
     * safely elevate WARNINGS to ERRORS in 'default' without
     * breaking the server that is sensitive to being manipulated.
     */
    SERVER
  }

  /** Holds the validation level in force; only DEFAULT counts as error tolerant. */
  class Util {
    private static volatile ValidationLevel _level = ValidationLevel.SERVER;
    public static void setValidationLevel(ValidationLevel level) { _level = level; }
    public static boolean isErrorTolerant() { return _level == ValidationLevel.DEFAULT; }
  }
}
