/*
 * Gosu-published note contract that adds a container link, a related-to label for the UI, and a
 * check of which security types a user may create.
 */
package com.elnovio.pl.domain.note;

import com.elnovio.pl.domain.note.gen.NoteBaseStubI;
import com.elnovio.pl.domain.note.tl.NoteSecurityType;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface NoteBase extends NoteBaseStubI {
    public void setContainer(Object newContainer);

    public Object getContainer();

    @Scriptable(ScriptabilityModifier.UI)
    public String getNoteRelatedTo();

    @Scriptable(ScriptabilityModifier.ALL)
    public boolean isSecurityTypeCreatableByUser(NoteSecurityType securityType);
}
