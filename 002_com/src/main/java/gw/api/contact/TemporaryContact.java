/*
 * Wraps a Contact so public callers see only its subtype; the contact itself is reachable only
 * through the friend accessor that the static block registers with TemporaryContactInternal.
 */
package gw.api.contact;

import com.elnovio.pl.api.contact.TemporaryContactInternal;

import gw.lang.PublishInGosu;
import entity.Contact;

/**
 * Wraps a contact, exposing only its subtype publicly.
 */
@PublishInGosu
public class TemporaryContact {
  private final Contact _contact;

  static {
    TemporaryContactInternal.FRIEND_ACCESSOR.init(new TemporaryContactInternal.FriendAccess() {

      public Contact getContact(TemporaryContact temporaryContact) {
        return temporaryContact.getContact();
      }
    });
  }

  public TemporaryContact(Contact contact) {
    _contact = contact;
  }

  private Contact getContact() {
    return _contact;
  }

  public typekey.Contact getSubtype() {
    return _contact.getSubtype();
  }
}
