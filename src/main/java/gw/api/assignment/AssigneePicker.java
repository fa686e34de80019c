/*
 * Holds the assignee picked in a search. Each typed setter stores its user, group or queue and
 * routes the pick through setSelection, which keeps one current Assignee and, when the top web
 * location has a picker listener, passes the value on and commits. A user is wrapped in
 * UserAssignee, while groups and queues are passed as they are. The includeQueues flag, fixed at
 * construction, decides whether the queue search type is offered.
 */
package gw.api.assignment;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.navigation.Location;

import entity.AssignableQueue;
import entity.Group;
import entity.GroupUser;

import gw.lang.PublishInGosu;

import java.util.ArrayList;
import java.util.List;

import typekey.AssignmentSearchType;

@PublishInGosu
public class AssigneePicker {

  private GroupUser _selectedUser;

  private Group _selectedGroup;

  private AssignableQueue _selectedQueue;

  /**
   * Latest pick of any kind. Setting one kind does not clear the other typed fields, so only this
   * field reliably holds the most recent choice.
   */
  private Assignee _selection;

  private boolean _includeQueues;

  //------------------------------ CONSTRUCTORS ----------------------------------

  public AssigneePicker(boolean includeQueues) {
    _includeQueues = includeQueues;
  }

  public Assignee getSelection() {
    return _selection;
  }

  // --------------------------------------------------------------------------------------------------
  // Business Methods
  // --------------------------------------------------------------------------------------------------

  public void setSelectedUser(GroupUser user) {
    _selectedUser = user;
    setSelection(new UserAssignee(user));
  }

  public GroupUser getSelectedUser() {
    return _selectedUser;
  }

  public void setSelectedGroup(Group group) {
    _selectedGroup = group;
    setSelection(group);
  }

  public Group getSelectedGroup() {
    return _selectedGroup;
  }

  public void setSelectedQueue(AssignableQueue queue) {
    _selectedQueue = queue;
    setSelection(queue);
  }

  public AssignableQueue getSelectedQueue() {
    return _selectedQueue;
  }

  /**
   * API use only.
   * <p/>
   * Sets the selected assignment object. This method should be called when a picked assignment object is available.
   */
  public void setSelection(Assignee selection) {
    _selection = selection;

    Location webLocation = PLDependencies.getNavigator().getTopLocation();
    // only hand the pick on when a picker listener is waiting for it
    if (webLocation.getPickerListener() != null) {
      webLocation.setPickedValueAndCommitChanges(selection);
    }
  }

  public List getAllowedAssignmentSearchTypes() {
    // With queues excluded, the list is rebuilt without TC_QUEUE, and the remaining keys keep
    // their original order.
    return _includeQueues ? AssignmentSearchType.getAllTypeKeys() : getAssigmentSearchTypesExceptQueue(AssignmentSearchType.getAllTypeKeys());
  }

  //------------------------------ HELPER METHODS ----------------------------------

  private List getAssigmentSearchTypesExceptQueue(List allSearchTypes) {
    List searchTypeList = new ArrayList();
    for (int i = 0; i < allSearchTypes.size(); i++) {
      AssignmentSearchType searchType = (AssignmentSearchType) allSearchTypes.get(i);
      if (!AssignmentSearchType.TC_QUEUE.get().equals(searchType)) {
        searchTypeList.add(searchType);
      }
    }
    return searchTypeList;
  }

}
