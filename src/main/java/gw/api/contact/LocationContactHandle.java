/*
 * A ContactHandle for locations that just holds a Contact, which the constructor sets and
 * setContact can replace.
 */
package gw.api.contact;

import entity.Contact;

import gw.lang.PublishInGosu;

/**
 * Handler used for locations.
 * 
 */
@PublishInGosu
public class LocationContactHandle implements ContactHandle{
  
  private Contact _contact;
  
  public LocationContactHandle(Contact contact) {
    _contact = contact;
  }
 
  public Contact getContact() {
    return _contact;
  }
  
  public void setContact(Contact contact) {
    _contact = contact;
  }

}
