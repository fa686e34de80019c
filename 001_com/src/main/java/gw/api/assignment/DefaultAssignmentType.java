/*
 * Provides the default AssignmentType, mapping the generic accessors onto the activity fields of
 * the assignment state entities. Last user and group IDs go to LastActivityUserID and
 * LastActivityGrpID, and both kinds of load go to ActivityLoad. The entity type reference it is
 * built with is what forEntityClass matches against, and constructing it registers it in the
 * shared registry.
 */
package gw.api.assignment;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.domain.assignment.DynamicAssignmentStateBase;
import com.elnovio.pl.domain.assignment.GroupAssignmentStateBase;
import com.elnovio.pl.domain.assignment.GroupUserAssignmentStateBase;

import gw.entity.IEntityType;

public class DefaultAssignmentType<T extends Bean>
    extends AssignmentType
{
    private EntityIntrinsicTypeReference<T> _type;
    
    public DefaultAssignmentType( EntityIntrinsicTypeReference<T> type ) {
        // Assigned after the superclass constructor has already registered this instance.
        _type = type;
    }
    
    @Override
    public Key getLastAssignedUser(GroupAssignmentStateBase assignmentState) {
        return assignmentState.getLastActivityUserID();
    }

    @Override
    public Key getLastAssignedUser(DynamicAssignmentStateBase assignmentState) {
        return assignmentState.getLastActivityUserID();
    }

    @Override
    public void setLastAssignedUser(DynamicAssignmentStateBase assignmentState, Key userID) {
        assignmentState.setLastActivityUserID(userID);
    }

    @Override
    public void setLastAssignedUser(GroupAssignmentStateBase assignmentState, Key userID) {
        assignmentState.setLastActivityUserID(userID);
    }

    @Override
    public int getUserLoad(GroupUserAssignmentStateBase groupUserAssignmentState) {
        // A load that was never stored reads as 0 through intValue.
        return intValue( groupUserAssignmentState.getActivityLoad() );
    }

    @Override
    public void setUserLoad(GroupUserAssignmentStateBase groupUserAssignmentState, int nLoad) {
        // The int goes through StaticInt.get before it is stored in the same field that
        // getUserLoad reads.
        groupUserAssignmentState.setActivityLoad(StaticInt.get(nLoad));
    }

    @Override
    public Key getLastAssignedGroup(GroupAssignmentStateBase assignmentState) {
        return assignmentState.getLastActivityGrpID();
    }

    @Override
    public Key getLastAssignedGroup(DynamicAssignmentStateBase assignmentState) {
        return assignmentState.getLastActivityGrpID();
    }

    @Override
    public void setLastAssignedGroup(DynamicAssignmentStateBase assignmentState, Key groupID) {
        assignmentState.setLastActivityGrpID(groupID);
    }

    @Override
    public void setLastAssignedGroup(GroupAssignmentStateBase assignmentState, Key userID) {
        assignmentState.setLastActivityGrpID(userID);
    }

    @Override
    public int getGroupLoad(GroupAssignmentStateBase groupAssignmentState) {
        return intValue(groupAssignmentState.getActivityLoad());
    }

    @Override
    public void setGroupLoad(GroupAssignmentStateBase groupAssignmentState, int nLoad) {
        // The group load lives in the group state's own ActivityLoad, apart from the per-user
        // field that setUserLoad writes.
        groupAssignmentState.setActivityLoad(StaticInt.get(nLoad));
    }
    
    @Override
    protected IEntityType getAssignableClass()
    {
        // Resolves the reference on each call instead of keeping the entity type in a field.
        return _type.get();
    }
    
}
