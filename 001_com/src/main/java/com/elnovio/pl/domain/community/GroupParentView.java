/*
 * Publishes the group-parent view to Gosu together with one finder instance. As an interface
 * field, the finder is implicitly static and final, so it is created once when the interface
 * initializes and shared by every caller.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.community.gen.GroupParentViewStubI;
import com.elnovio.pl.domain.community.impl.GroupParentViewFinderImpl;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface GroupParentView extends GroupParentViewStubI

{
    /**
     * A shared instance of this finder.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public PublicGroupParentViewFinder finder = new GroupParentViewFinderImpl();
}
