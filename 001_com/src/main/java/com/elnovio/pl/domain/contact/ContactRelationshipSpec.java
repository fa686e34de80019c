/*
 * Exposes a Gosu-published contact relationship spec on top of its generated stub, adding getters
 * and setters for its source and target ContactRel arrays.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.ContactRelationshipSpecStubI;
import com.elnovio.pl.domain.contact.tl.ContactRel;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface ContactRelationshipSpec extends ContactRelationshipSpecStubI {

  /**
   * Hidden from Gosu scripts, like the other three accessors.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ContactRel[] getSourceContactRels() ;

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setSourceContactRels( ContactRel[] arrays );

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ContactRel[] getTargetContactRels() ;

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setTargetContactRels( ContactRel[] arrays );

}
