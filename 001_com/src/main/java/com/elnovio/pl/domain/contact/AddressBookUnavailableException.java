/*
 * Reports an unavailable Address Book as a user-displayable error. The display key depends on
 * whether a cause is given, and the cause's localized message becomes the message argument.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;

import java.lang.reflect.UndeclaredThrowableException;

/**
 * AddressBookUnavailableException indicates that the Address Book is unavailable for some reason.
 */
public class AddressBookUnavailableException
  extends UserDisplayableException
{
  public AddressBookUnavailableException() {
    // With no cause, the adapter-unavailable key is used and no message arguments are passed.
    this(PLDisplayKeys.Java_AddressBookException_AdapterUnavailable, null);
  }

  public AddressBookUnavailableException(final Throwable cause) {
    // An UndeclaredThrowableException is unwrapped one level, so the shown message comes from the
    // underlying exception.
    this(
      PLDisplayKeys.Java_AddressBookException_AdapterError,
      (cause instanceof UndeclaredThrowableException) ? cause.getCause() : cause);
  }

  private AddressBookUnavailableException(final DisplayKey contextDisplayKey, final Throwable cause) {
    // A null cause gives a null argument array; otherwise there is one argument.
    super(contextDisplayKey, (cause == null) ? null : new String[]{cause.getLocalizedMessage()}, cause);
  }

}
