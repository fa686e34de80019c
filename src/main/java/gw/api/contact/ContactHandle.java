/*
 * Declares a getter and setter for a Contact, exposed as a public entity interface and published
 * to Gosu.
 */
package gw.api.contact;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Contact;

import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.PUBLIC)
public interface ContactHandle {
  public Contact getContact();
  public void setContact(Contact contact);
}
