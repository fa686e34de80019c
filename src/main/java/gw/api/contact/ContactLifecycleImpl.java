/*
 * Implements every lifecycle hook as an empty method and ignores the contact given to its
 * constructor.
 */
package gw.api.contact;

import entity.Contact;

public class ContactLifecycleImpl implements ContactLifecycle {

  public ContactLifecycleImpl(Contact contact) {
  }

  public void handleBeforeInsert() {
  }

  public void handleBeforeUpdate() {
  }

  public void handleBeforeRemove() {
  }

  public void handleInitNew() {
  }
}
