package gw.api.email;

import entity.Contact;

import gw.lang.PublishInGosu;

/**
 * One party of an email: an email address and the name shown with it.
 */
@PublishInGosu
public class EmailContact {

  private String _emailAddress;
  private String _name;

  public EmailContact(String emailAddress, String name) {
    _emailAddress = emailAddress;
    _name = name;
  }

  /**
   * Takes the contact's primary email address and its display name.
   */
  public EmailContact(Contact contact) {
    this(contact.getEmailAddress1(), contact.getDisplayName());
  }

  public String getEmailAddress() {
    return _emailAddress;
  }

  public void setEmailAddress(String emailAddress) {
    _emailAddress = emailAddress;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }
}
