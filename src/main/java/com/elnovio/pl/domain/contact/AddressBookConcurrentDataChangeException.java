/*
 * User-displayable exception whose message is the fixed concurrent-data-change display key, with
 * no arguments or cause attached.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

public class AddressBookConcurrentDataChangeException extends UserDisplayableException {
  public AddressBookConcurrentDataChangeException() {
    super(new DisplayKey("Java.AddressBook.Error.ConcurrentDataChange"));
  }
}
