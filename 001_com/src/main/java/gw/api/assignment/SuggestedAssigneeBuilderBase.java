/*
 * Builds the suggested-assignee list for a batch of assignables. getSuggestedAssignees creates an
 * empty list and a duplicate-tracking set and passes both to the subclass's addSuggestedAssignees,
 * which calls the protected add helpers in whatever order it chooses. Every helper ends in
 * addAssignee, which skips entries already in the set and reloads non-temporary keyable beans
 * before adding them. The current user's member groups are cached on first use, and
 * getAssignablesGroup gives a group only when all assignables share it.
 */
package gw.api.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.PermissionKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SuggestedAssigneeBuilderBase implements SuggestedAssigneeBuilder {

  private Assignable[] _toBeAssigned = null;
  private PermissionKeys.StaticPermissionKey _permission = null;
  private GroupBase[] _currentUserMemberGroups = null;
  protected boolean _includeQueues;

  protected SuggestedAssigneeBuilderBase( Assignable[] assignables, PermissionKeys.StaticPermissionKey permission, boolean includeQueues ) {
    _toBeAssigned  = assignables;
    _permission = permission;
    _includeQueues = includeQueues;
  }

  /**
   * When the assignables array is null or empty, the subclass is never called and an empty array
   * is returned.
   */
  public Assignee[] getSuggestedAssignees() {
    List<Assignee>  list = new ArrayList<Assignee>();

    if ( _toBeAssigned != null && _toBeAssigned.length > 0 ) {
      Set alreadyAdded = new HashSet();
      addSuggestedAssignees(list, alreadyAdded);
    }

    return (Assignee[])list.toArray(new Assignee[list.size()]);
  }

  protected abstract void addSuggestedAssignees( List list, Set alreadyAdded );

  protected Assignable[] getToBeAssigned(){
    return _toBeAssigned;
  }

  /**
   * The array is fetched once per builder and then reused, so later changes to the current user's
   * memberships are not seen by this instance.
   */
  protected GroupBase[] getCurrentUserMemberGroups(){
    if( _currentUserMemberGroups == null ){
      _currentUserMemberGroups = PLDependencies.getCommonDependencies().getCurrentUser().getMemberGroups();
    }
    return _currentUserMemberGroups;
  }

  /**
   * Starts from the first assignable's group and compares every assignable's group ID, the first
   * included, against it; any mismatch sets the group to null and ends the loop. For example,
   * groups A, A, B give null, while A, A give A; a first assignable with no group also gives null.
   */
  protected GroupBase getAssignablesGroup() {
    GroupBase group = _toBeAssigned != null && _toBeAssigned.length > 0 ? _toBeAssigned[0].getAssignedGroup() : null;
    int i = 0 ;
    while ( group != null && i < _toBeAssigned.length  ) {
      Assignable assignableBean = _toBeAssigned[i++];
      if ( ! group.getId().equals( assignableBean.getAssignedGroupID() ) ) {
        group = null;
      }
    }
    return group;
  }

  protected void addAutoAssign( List list, Set alreadyAdded ){
    addAssignee(AutoAssignAssignee.INSTANCE, list, alreadyAdded );
  }

  /**
   * Pairs the current user with each of their member groups that some assignable is assigned to.
   * Each matched group is removed from the map, so the map shrinks once per match. If the map is
   * still full size, no assignable matched, and the user is offered in every member group instead.
   * For example, a user in G1 and G2 with assignables in G3 gets both the G1 and G2 entries.
   */
  protected void addLoggedInUser( List list, Set usersAlreadyAded ){

    UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    //find the intersection of the list of assignables groups and the users member groups
    //add for each of the above the singular entry of the logged in user and that group
    GroupBase[] memberGroups = getCurrentUserMemberGroups();
    Map<Key, GroupBase> groupIdToGroup = new HashMap<Key, GroupBase>( memberGroups.length );
    for ( GroupBase memberGroup : memberGroups ) {
      groupIdToGroup.put( memberGroup.getId(), memberGroup );
    }
    for ( Assignable assignable : _toBeAssigned ) {
      Key groupId = assignable.getAssignedGroupID();
      if ( groupIdToGroup.containsKey( groupId ) ) {
        addUser( currentUser, groupIdToGroup.get( groupId ), list, usersAlreadyAded );
        groupIdToGroup.remove( groupId );
      }
    }

    //if the resulting map of groups is the length of the users member groups,
    //it's safe to assume none of the assignables overlaps with the users group
    if(groupIdToGroup.size() ==  memberGroups.length) {
      for ( GroupBase memberGroup : memberGroups ) {
        addUser( currentUser, memberGroup, list, usersAlreadyAded);
      }
    }
  }

  protected void addGroupSupervisor( List list, Set alreadyAdded ){
    GroupBase group = getAssignablesGroup();
    if ( group != null && group.getSupervisor() != null ) {
      addUser(  group.getSupervisor(), group, list, alreadyAdded );
    }
  }

  /**
   * Loads all the parent queues visible to the current user in one call through a KeyList, then
   * adds them one by one.
   */
  protected void addQueues( List list, Set alreadyAdded ) {
    Key currentUserId = PLDependencies.getCommonDependencies().getCurrentUserID();
    Set<Key> queueIds = PLDependencies.getVisibleAssignableQueueCache().getVisibleParentQueueIdsForUser( currentUserId );
    List queues = PLDependencies.getCommonDependencies().getEntitySource().loadBeans( new KeyList( AssignableQueue.TYPE.get(), queueIds ) );
    for ( int i=0, n=queues.size(); i<n; i++ ) {
      AssignableQueue assignableQueue = (AssignableQueue)queues.get(i);
      addAssignee(assignableQueue, list, alreadyAdded );
    }
  }

  protected void addGroupMembers( List list, Set alreadyAdded ){
    GroupBase group = getAssignablesGroup();
    if ( group != null ) {
      GroupUser[] groupUsers = group.getMembers();
      for ( GroupUser groupUser : groupUsers ) {
        addUser(  groupUser.getUser(), group, list, alreadyAdded );
      }
    }
  }

  protected void addUser( UserBase user, GroupBase group, List list, Set alreadyAdded ) {
      addUser(user, group, list, alreadyAdded, PLDisplayKeys.Java_Assign_UserInGroupDisplay);
  }

  /**
   * A user is offered only when user and group are both present and not temporary, and the
   * credential's active flag is exactly Boolean.TRUE, so a null flag counts as inactive. When a
   * permission was given, the user must also hold it.
   */
  protected void addUser( UserBase user, GroupBase group, List list, Set alreadyAdded, DisplayKey displayKey ) {
    if ( user != null && ! user.isTemporary() && group != null && ! group.isTemporary() &&
         Boolean.TRUE.equals(user.getCredential().isActive() ) &&
         ( _permission == null ||
          user.hasPermission( _permission ) ) ) {
      UserAssignee destination = new UserAssignee( group, user, displayKey);
      addAssignee( destination, list, alreadyAdded );
    }
  }

  /**
   * The set lookup uses the passed assignee, but the reloaded instance is what gets stored and
   * listed. Duplicates are therefore found by equals and hashCode, not by identity.
   */
  protected void addAssignee( Assignee assignee, List list, Set alreadyAdded ) {
    if ( ! alreadyAdded.contains( assignee ) ) {
      Assignee reloaded = (Assignee)reload(assignee);
      list.add( reloaded );
      alreadyAdded.add( reloaded );
    }
  }

  public boolean getIncludeQueues() {
    return _includeQueues;
  }

  /**
   * Temporary beans and objects that are not keyable come back unchanged. Every other bean is
   * replaced by what the entity source loads for its id.
   */
  private Object reload(Object object){
    Object result = object;
    if(object instanceof KeyableBean){
      KeyableBean bean = (KeyableBean) object;
      if(! bean.isTemporary() ){
        result =PLDependencies.getCommonDependencies().getEntitySource().loadBean( bean.getId() );
      }
    }
    return result;
  }

}
