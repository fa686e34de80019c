package com.elnovio.pl.system.exception;

import java.util.List;

/**
 * Thrown when a user cannot be removed because it supervises groups; the message lists them.
 */
public class UserIsSupervisorException extends RuntimeException {

  public UserIsSupervisorException(List<?> supervisedGroups) {
    super("The user supervises " + supervisedGroups.size() + " group(s): " + supervisedGroups);
  }
}
