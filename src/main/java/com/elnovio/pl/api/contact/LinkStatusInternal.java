/*
 * Gives other code the relationship array of a LinkStatus through a static forwarder that
 * delegates to a FriendAccess implementation fetched from an accessor keyed by LinkStatus.class.
 */
package com.elnovio.pl.api.contact;

import com.elnovio.pl.system.internal.FriendAccessor;

import gw.api.contact.LinkStatus;
import typekey.ContactBidiRel;

public class LinkStatusInternal {

  private LinkStatusInternal() {
    // disallow construction
  }

  public static final FriendAccessor<FriendAccess> FRIEND_ACCESSOR =
    new FriendAccessor<FriendAccess>(LinkStatus.class);


  // friend access methods
  public static ContactBidiRel[] getDifferentRelationships(LinkStatus status) {
    // Returns the array exactly as the implementation gives it, with no copy or null check here.
    return FRIEND_ACCESSOR.access().getDifferentRelationships(status);
  }
  
  // inner interfaces

  public interface FriendAccess {
    public ContactBidiRel[] getDifferentRelationships(LinkStatus status);
  }
}
