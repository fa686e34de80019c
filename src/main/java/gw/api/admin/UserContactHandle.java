/*
 * Adapts a User to ContactHandle by reading and writing the user's contact; setContact casts, so
 * only UserContact values are accepted.
 */
package gw.api.admin;

import entity.Contact;
import entity.User;
import entity.UserContact;

import gw.api.contact.ContactHandle;
import gw.lang.PublishInGosu;

@PublishInGosu
public class UserContactHandle implements ContactHandle {

  private final User _user;

  public UserContactHandle(User user) {
    _user = user;
  }

  public Contact getContact() {
    return _user.getContact();
  }

  public void setContact(Contact contact) {
    _user.setContact((UserContact) contact);
  }

}
