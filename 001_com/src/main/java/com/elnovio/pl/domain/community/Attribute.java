/*
 * Adds to the generated attribute stub a lookup of the users that hold the attribute, open to all
 * scripts, and a delete that is hidden from scripts.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.community.gen.AttributeStubI;
import com.elnovio.pl.system.entity.KeyList;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface Attribute extends AttributeStubI
{
    @Scriptable(ScriptabilityModifier.ALL)
    public KeyList getUsersWithAttribute();
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public void safeDelete();
}
