package com.elnovio.pl.web.config.service;

import gw.api.locale.DisplayKey;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ResourceVerificationFailure extends RuntimeException {

  private String typeName;

  public ResourceVerificationFailure(@Nullable String typeName, Throwable error) {
    // The message uses the raw name, so a null name reads "type null"; only the stored name gets
    // the display-key fallback.
    super("Unable to complete verification for type " + typeName, error);
    typeName = typeName == null ? DisplayKey.get("Java.Web.PCFVerification.Base.TypeNameIsNotAvailable") : typeName;
    this.typeName = typeName;
  }

  /**
   * Callers must pass a non-null error; getCauseMessageIfExists dereferences it without a check.
   */
  @Override
  @Nonnull
  public Throwable getCause() {
    return super.getCause();
  }

  @Override
  @Nonnull
  public String getMessage() {
    return super.getMessage();
  }

  @Nonnull
  public String getTypeName() {
    return typeName;
  }

  /**
   * Returns cause error message if present. Otherwise calculates the proper message from other data present.
   */
  @Nonnull
  public String getCauseMessageIfExists() {
    String failureMessage = getCause().getMessage();
    // fallback to the message provided to this class
    if (failureMessage == null || failureMessage.trim().isEmpty()) {
      failureMessage = getMessage();
    }
    return failureMessage;
  }
}
