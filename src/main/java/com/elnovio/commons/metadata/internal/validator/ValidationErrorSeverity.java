package com.elnovio.commons.metadata.internal.validator;

/**
 * How serious a problem a metadata validator reports is.
 */
public enum ValidationErrorSeverity {
  ERROR
}
