/*
 * Extends the basic official ID view with a domain-level getter that returns a single string
 * combining the insured and the ID type.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

@EntityInterface(InterfaceVisibility.DOMAIN)
@PublishInGosu
public interface OfficialIDPublicMethods
    extends OfficialIDBase
{

  public String getOfficialIDInsuredAndType();
}
