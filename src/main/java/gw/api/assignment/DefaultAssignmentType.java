/*
 * Maps the generic assignment-type accessors onto the activity fields of the three
 * assignment-state entities. Last user and last group IDs are read and written through the
 * internal views of group and dynamic state. User and group loads go to each state's activity load
 * field, boxed with StaticInt. Each instance registers itself with AssignmentType when constructed
 * and reports the entity type it was built with as its assignable class.
 */
package gw.api.assignment;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.DynamicAssignmentState;
import entity.GroupAssignmentState;
import entity.GroupUserAssignmentState;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.type.EntityTypeReference;
import gw.pl.util.StaticInt;

/**
 * Default assignment type that keeps the last assigned user and group and the load
 * in the activity fields of DynamicAssignmentState, GroupUserAssignmentState and
 * GroupAssignmentState.
 *
 * @param <T> type of the assignable entity
 */
public class DefaultAssignmentType<T extends Bean> extends AssignmentType {

  /**
   * Reference to the assignable entity type; it is resolved only when getAssignableClass is
   * called.
   */
  private EntityTypeReference<T> _type;

  public DefaultAssignmentType(EntityTypeReference<T> type) {
    _type = type;
    // Registration happens inside the constructor, so creating an instance is enough to make it
    // known to AssignmentType.
    AssignmentType.addAssignmentType(this);
  }

  @Override
  public Key getLastAssignedUser(GroupAssignmentState state) {
    return InternalMethods.asGroupAssignmentStateInternal(state).getLastActivityUserID();
  }

  @Override
  public Key getLastAssignedUser(DynamicAssignmentState state) {
    return InternalMethods.asDynamicAssignmentStateInternal(state).getLastActivityUserID();
  }

  @Override
  public void setLastAssignedUser(DynamicAssignmentState state, Key userId) {
    InternalMethods.asDynamicAssignmentStateInternal(state).setLastActivityUserID(userId);
  }

  @Override
  public void setLastAssignedUser(GroupAssignmentState state, Key userId) {
    InternalMethods.asGroupAssignmentStateInternal(state).setLastActivityUserID(userId);
  }

  @Override
  public int getUserLoad(GroupUserAssignmentState state) {
    // User load lives on GroupUserAssignmentState and group load on GroupAssignmentState, but both
    // use the same activity load field name.
    return intValue(state.getActivityLoad());
  }

  @Override
  public void setUserLoad(GroupUserAssignmentState state, int load) {
    state.setActivityLoad(StaticInt.get(load));
  }

  @Override
  public Key getLastAssignedGroup(GroupAssignmentState state) {
    return InternalMethods.asGroupAssignmentStateInternal(state).getLastActivityGrpID();
  }

  @Override
  public Key getLastAssignedGroup(DynamicAssignmentState state) {
    return InternalMethods.asDynamicAssignmentStateInternal(state).getLastActivityGrpID();
  }

  @Override
  public void setLastAssignedGroup(DynamicAssignmentState state, Key groupId) {
    InternalMethods.asDynamicAssignmentStateInternal(state).setLastActivityGrpID(groupId);
  }

  @Override
  public void setLastAssignedGroup(GroupAssignmentState state, Key userId) {
    // The key passed as userId is written to the last-activity group ID field.
    InternalMethods.asGroupAssignmentStateInternal(state).setLastActivityGrpID(userId);
  }

  @Override
  public int getGroupLoad(GroupAssignmentState state) {
    return intValue(state.getActivityLoad());
  }

  @Override
  public void setGroupLoad(GroupAssignmentState state, int load) {
    state.setActivityLoad(StaticInt.get(load));
  }

  @Override
  protected IEntityType getAssignableClass() {
    return _type.get();
  }
}
