/*
 * Entity interface, published to Gosu, for reading and replacing a contact's tag types as a whole
 * array rather than tag by tag.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

import typekey.ContactTagType;

@PublishInGosu
@EntityInterface(InterfaceVisibility.PUBLIC)
public interface CommonContactAdapter {
  public ContactTagType[] getTagTypes();
  public void setTagTypes(ContactTagType[] tagTypes);
}
