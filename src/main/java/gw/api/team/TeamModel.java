/*
 * Gosu-published interface for a tree node with an id, a label, a folder flag, sub-models, and
 * child groups and users.
 */
package gw.api.team;

import entity.Group;
import entity.GroupUser;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface TeamModel {

  public Object getId();

  public String getLabel();

  public boolean isFolder();

  public TeamModel[] getSubModels();

  public Group[] getChildGroupsSortedByName();

  public GroupUser[] getChildUsersSortedByName();

}
