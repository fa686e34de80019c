/*
 * Returns a Contact for a given TemporaryContact via a static forwarder to the FriendAccess
 * implementation that an accessor keyed by TemporaryContact.class provides.
 */
package com.elnovio.pl.api.contact;

import com.elnovio.pl.system.internal.FriendAccessor;

import gw.api.contact.TemporaryContact;
import entity.Contact;

public final class TemporaryContactInternal {

  private TemporaryContactInternal() {
    // disallow construction
  }

  public static final FriendAccessor<FriendAccess> FRIEND_ACCESSOR =
          new FriendAccessor<FriendAccess>(TemporaryContact.class);

  // friend access methods

  public static Contact getContact(TemporaryContact temporaryContact) {
    // The access() lookup runs on each call, and the Contact comes back unchanged from the
    // implementation.
    return FRIEND_ACCESSOR.access().getContact(temporaryContact);
  }

  // inner interfaces

  public interface FriendAccess {
    public Contact getContact(TemporaryContact temporaryContact);
  }
}
