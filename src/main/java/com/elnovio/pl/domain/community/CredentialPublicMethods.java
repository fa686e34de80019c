/*
 * Declares the domain-visible, Gosu-published credential methods: a lock check, and a password
 * setter marked @OverridesAccessor in place of the plain accessor.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface CredentialPublicMethods
{
  /** Returns true if credential locked */
  boolean isLocked();

  @OverridesAccessor
  void setPassword(String pwd);
}
