/*
 * Implements that method as a no-op, ignoring the given contact.
 */
package gw.api.contact;

import entity.Contact;

public class ContactMinimalTagsImpl implements ContactMinimalTags {
  public ContactMinimalTagsImpl(Contact contact) {
  }

  public void ensureMinimumTags() {

  }
}
