/*
 * Collects validation errors as user messages in the order they were added, and can join their
 * localized text into one message.
 */
package com.elnovio.pl.web.validation;

import com.elnovio.pl.system.locale.UserMessage;
import com.elnovio.util.ArgCheck;

import java.util.ArrayList;

public class InternalValidationResultImpl implements InternalValidationResult {

  public UserMessage[] getErrors() {
    return (UserMessage[]) _errors.toArray(new UserMessage[_errors.size()]);
  }

  public boolean hasErrors() {
    return !_errors.isEmpty();
  }


  public String formatUserMessage() {
    String message;
    if (_errors.isEmpty()) {
      message = null;
    } else {
      // Messages are separated by a single space, e.g. "A." and "B." give "A. B.". With no errors
      // the result is null, not an empty string.
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < _errors.size(); i++) {
        if (i > 0) {
          buf.append(" ");
        }
        UserMessage error = (UserMessage) _errors.get(i);
        buf.append(error.localize());
      }
      message = buf.toString();
    }
    return message;
  }

  public void addError(UserMessage error) {
    // Null errors are rejected here, which is the only way into the list, so formatUserMessage
    // never calls localize on null.
    ArgCheck.nonNull(error, "error");
    _errors.add(error);
  }

  private ArrayList _errors = new ArrayList();
}
