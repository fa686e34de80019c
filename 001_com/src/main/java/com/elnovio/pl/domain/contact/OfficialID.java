package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.OfficialIDStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/** Used to record an official id for a Contact */
@PublishInGosu
public interface OfficialID extends OfficialIDStubI, OfficialIDBase {
  /** @return the Official ID together with its type */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getOfficialIDInsuredAndType();
}
