/*
 * Takes a snapshot of one group for remote callers: the group's ID as its name, the IDs of its
 * direct child groups, and the user names of its members, all loaded by queries while the group is
 * constructed. load parses a numeric ID and returns null when the text is not a number or no group
 * has that ID. The no-argument constructor leaves every field null.
 */
package gw.api.sree;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.community.Credential;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.util.webservices.GWRemotable;

import gw.api.database.QueryRow;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GWSRGroup implements GWRemotable {

  private String _name;
  private String[] _groups;
  private String[] _userNames;

  @Scriptable( ScriptabilityModifier.HIDDEN )
  public GWSRGroup() {
  }

  /**
   * E.g. "42" looks up group 42, while "abc" returns null without running a query.
   */
  public static GWSRGroup load(String id) {
    int groupID;
    try {
      groupID = Integer.parseInt(id);
    } catch (NumberFormatException e) {
      return null;
    }
    GroupBase group = PLDependencies.getGroupFinder().findById(
        new Key<GroupBase>(GroupBase.TYPE.get(), groupID));
    if (group == null) {
      return null;
    }
    return new GWSRGroup(group);
  }

  public GWSRGroup( GroupBase group ) {
    _name = group.getID().toString();
    loadSubgroups(group);
    loadUserNames(group);
  }

  private void loadSubgroups(GroupBase group) {
    Query<GroupBase> query = new QueryImpl(GroupBase.TYPE.get());
    // Matches groups whose parent is this group, so only direct children are listed, not deeper
    // descendants.
    query.getPrimaryTableObject().getRestriction().compareEquals(GroupBase.PARENT_PROP.get(), group.getID(), true);
    Iterator<QueryRow> iterator = query.getProcessor().select(new QueryColumnBeanPath(GroupBase.ID_PROP.get())).iterator();
    List<String> ids = new ArrayList<String>();
    while (iterator.hasNext()) {
      QueryRow row = iterator.next();
      // Column 0 is the only selected column, the child group's ID, stored as a string.
      ids.add(row.getColumn(0).toString());
    }
    _groups = ids.toArray(new String[ids.size()]);
  }

  private void loadUserNames(GroupBase group) {
    Query<Credential> query = new QueryImpl(Credential.TYPE.get());
    // Starts from credentials, joins back to the users that reference them and then to the
    // group-user rows for those users, and keeps only rows for this group.
    TableObject user = query.getPrimaryTableObject().reverseJoin(UserBase.CREDENTIAL_PROP.get());
    TableObject groupUser = user.reverseJoin(GroupUser.USER_PROP.get());
    groupUser.getRestriction().compareEquals(GroupUser.GROUP_PROP.get(), group.getID(), true);

    Iterator<QueryRow> iterator = query.getProcessor().select(new QueryColumnBeanPath(Credential.USERNAME_PROP.get())).iterator();
    List<String> usernames = new ArrayList<String>();
    while (iterator.hasNext()) {
      QueryRow row = iterator.next();
      usernames.add((String) row.getColumn(0));
    }
    _userNames = usernames.toArray(new String[usernames.size()]);
  }

  public String getName() {
    return _name;
  }

  /**
   * Returns the internal array, so changes made by a caller show in this object.
   */
  public String[] getGroups() {
    return _groups;
  }

  public String[] getUserNames() {
    return _userNames;
  }
}
