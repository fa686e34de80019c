/*
 * Declares how an external contact search result entity gathers contacts, either one at a time
 * through addToResults or all at once through setResults, and hands them back as an array.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.commons.entity.type.Exportable;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Contact;

import gw.lang.PublishInGosu;

@EntityInterface(InterfaceVisibility.DOMAIN)
@PublishInGosu
public interface ExtContactSrchResultPublicMethods
{

  public abstract void addToResults(Contact contact);

  @Exportable
  public abstract Contact[] getResults();

  @Exportable
  public abstract void setResults(Contact contacts[]);
}
