/*
 * Declares a queue of Assignable items that also acts as an Assignee, with one shared finder
 * exposed to scripts. All its operations are HIDDEN: taking the next item for a user (which
 * declares the two assignment exceptions), assigning a list of item keys to a user, clearing, and
 * deleting.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.assignment.gen.AssignableQueueStubI;
import com.elnovio.pl.domain.assignment.impl.AssignableQueueFinderImpl;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;

import gw.api.assignment.Assignee;
import gw.api.assignment.PublicAssignableQueueFinder;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

@PublishInGosu
public interface AssignableQueue extends AssignableQueueStubI, Assignee {

    /**
     * Interface fields are implicitly static, so this single finder instance is shared by every
     * caller.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public static final PublicAssignableQueueFinder finder = new AssignableQueueFinderImpl();

    @Scriptable(ScriptabilityModifier.HIDDEN)
    public Assignable assignNextInQueueToUser(UserBase user)
            throws NoAssignmentFoundException, IllegalAssignmentException;

    @Scriptable(ScriptabilityModifier.HIDDEN)
    public List assignListItemsInQueueToUser(KeyList itemKeys, UserBase user);

    @Scriptable(ScriptabilityModifier.HIDDEN)
    public List clear();

    @Scriptable(ScriptabilityModifier.HIDDEN)
    public void delete();

}
