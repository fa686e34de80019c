package com.elnovio.pl.web.validation;

import com.elnovio.pl.system.locale.UserMessage;

/**
 * The errors found by an internal validation, such as a contact's relationship check.
 */
public interface InternalValidationResult {

  UserMessage[] getErrors();

  boolean hasErrors();

  /**
   * The localized errors joined into one message, or null when there are none.
   */
  String formatUserMessage();

  void addError(UserMessage error);
}
