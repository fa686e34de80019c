package com.elnovio.pl.domain.contact;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

public class AddressBookContactNotFoundException extends UserDisplayableException {
  /**
   * The addressBookUid argument is accepted but not kept anywhere in the exception.
   */
  public AddressBookContactNotFoundException(String addressBookUid) {
    // The UID is not included in the message.
    super(new DisplayKey("Java.AddressBookLibrary.lookup.ContactNotFound"));
  }
}
