/*
 * Acts as an assignee that hands the bean to its own rules-based auto assignment, shared through
 * the single INSTANCE because the constructor is private. A failed auto assignment becomes a
 * NoAssignmentFoundException carrying the bean, and toString returns the localized label for
 * assigning by rules.
 */
package gw.api.assignment;

import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class AutoAssignAssignee
    implements Assignee
{
    @Scriptable(ScriptabilityModifier.ALL)
    public static final AutoAssignAssignee INSTANCE = new AutoAssignAssignee();

    private AutoAssignAssignee() {
    }

    @Override
    @Scriptable(ScriptabilityModifier.ALL)
    public void assignToThis(Assignable assignableBean) {
        // autoAssign reports failure by returning false, which is turned into the exception here.
        if(!assignableBean.autoAssign()) {
            throw new NoAssignmentFoundException(assignableBean, PLDisplayKeys.Java_Assign_UnableToFindAssignment);
        }
    }

    @Override
    @Scriptable(ScriptabilityModifier.ALL)
    public String toString() {
        return PLDisplayKeys.Java_Assign_AssignByRules.localize();
    }
}
