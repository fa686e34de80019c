/*
 * Holds the user, group or queue chosen in an assignment picker and turns whichever was set last
 * into one Assignee selection. Each typed setter stores its own field and then goes through
 * setSelection, which also passes the value to the top navigation location when that location has
 * a picker listener. The queue flag fixed at construction decides whether the queue search type is
 * offered.
 */
package gw.api.assignment;

import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.assignment.tl.AssignmentSearchType;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.navigation.Location;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.List;

@PublishInGosu
public class AssigneePicker {

  private GroupUser _selectedUser;
  private GroupBase _selectedGroup;
  private AssignableQueue _selectedQueue;
  private Assignee _selection;
  /**
   * Fixed at construction; when false, the queue search type is filtered out of the allowed search
   * types.
   */
  private boolean _includeQueues;

  @Scriptable(ScriptabilityModifier.UI)
  public AssigneePicker(boolean includeQueues) {
    _includeQueues = includeQueues;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public Assignee getSelection() {
    return _selection;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setSelectedUser(GroupUser user) {
    _selectedUser = user;
    // A user is wrapped in a UserAssignee, while groups and queues are passed as Assignees
    // directly; earlier group or queue fields are not cleared, so only getSelection reflects the
    // latest choice.
    setSelection(new UserAssignee(user));
  }

  @Scriptable(ScriptabilityModifier.UI)
  public GroupUser getSelectedUser() {
    return _selectedUser;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setSelectedGroup(GroupBase group) {
    _selectedGroup = group;
    setSelection(group);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public GroupBase getSelectedGroup() {
    return _selectedGroup;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setSelectedQueue(AssignableQueue queue) {
    _selectedQueue = queue;
    setSelection(queue);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public AssignableQueue getSelectedQueue() {
    return _selectedQueue;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setSelection(Assignee selection) {
    _selection = selection;
    // Hand the selection to the top location's picker listener, if there is one
    Location webLocation = PLDependencies.getNavigator().getTopLocation();
    // Without a picker listener the selection is only stored here and nothing is pushed to the
    // location.
    if (webLocation.getPickerListener() != null) {
      webLocation.setPickedValueAndCommitChanges(selection);
    }
  }

  @Scriptable(ScriptabilityModifier.UI)
  public List getAllowedAssignmentSearchTypes() {
    return _includeQueues ?
        AssignmentSearchType.getAllTypeKeys() :
        this.getAssigmentSearchTypesExceptQueue(AssignmentSearchType.getAllTypeKeys());
  }

  /**
   * Builds a new list holding every entry except the queue type, in the original order, and leaves
   * the input list unchanged; an entry that is not an AssignmentSearchType makes the cast throw.
   */
  private List getAssigmentSearchTypesExceptQueue(List allSearchTypes) {
    ArrayList searchTypeList = new ArrayList();
    for (int i = 0; i < allSearchTypes.size(); i++) {
      AssignmentSearchType searchType = (AssignmentSearchType) allSearchTypes.get(i);
      if (!(AssignmentSearchType.TC_QUEUE.get().equals(searchType))) {
        searchTypeList.add(searchType);
      }
    }
    return searchTypeList;
  }
}
