/*
 * Domain entity interface for a link between common contacts that resolves the relationship from
 * the other side. Given one contact and its relationship type, it returns the counterpart type.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.CommonContact;

import gw.lang.PublishInGosu;

import typekey.ContactBidiRel;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface CommonContactContactPublicMethods {
  public ContactBidiRel getOtherBidiRel(CommonContact commonContact, ContactBidiRel bidiRel);
}
