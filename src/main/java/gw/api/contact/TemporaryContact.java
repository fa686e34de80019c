/*
 * Wraps a Contact and publicly exposes only its subtype; the static block registers a friend
 * accessor through which the internal class reads the wrapped contact via the private getter.
 */
package gw.api.contact;

import com.elnovio.pl.api.contact.TemporaryContactInternal;

import entity.Contact;

import gw.lang.PublishInGosu;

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

  /**
   * Reached only through that accessor.
   */
  private Contact getContact() {
    return _contact;
  }

  /**
   * Returns the subtype of the wrapped contact.
   */
  public typekey.Contact getSubtype() {
    return _contact.getSubtype();
  }
}
