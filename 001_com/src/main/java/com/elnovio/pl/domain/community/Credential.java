/*
 * Extends the generated credential stub with a lock-state check that every Gosu script may call.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.community.gen.CredentialStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface Credential extends CredentialStubI
{
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isLocked();
}
