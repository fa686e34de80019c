package com.elnovio.pl.domain.contact;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.lang.PublishInGosu;

import java.lang.reflect.UndeclaredThrowableException;

/**
 * Thrown when Address Book plugin is invoked and returns an exception/error.
 *
 * User displayable with message key
 * "Java.AddressBookException.AdapterUnavailable"
 * or
 * "Java.AddressBookException.AdapterError" with the cause's message as argument.
 */
@PublishInGosu
public class AddressBookUnavailableException extends UserDisplayableException {
  public AddressBookUnavailableException() {
    this(new DisplayKey("Java.AddressBookException.AdapterUnavailable"), null);
  }

  public AddressBookUnavailableException(final Throwable throwable) {
    // Unwraps an UndeclaredThrowableException by one level, so the message and cause show the
    // underlying error rather than the wrapper.
    this(new DisplayKey("Java.AddressBookException.AdapterError"), throwable instanceof UndeclaredThrowableException?throwable.getCause():throwable);
  }

  private AddressBookUnavailableException(final DisplayKey contextDisplayKey, final Throwable throwable) {
    // Without a cause, no message arguments are passed; otherwise the cause's localized message is
    // the single argument.
    super(contextDisplayKey, throwable == null ? null : new String[]{throwable.getLocalizedMessage()}, throwable);
  }

}
