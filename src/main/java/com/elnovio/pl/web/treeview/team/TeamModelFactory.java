/*
 * Creates every kind of tree node; the models obtain the factory from PLDependencies when they
 * build children.
 */
package com.elnovio.pl.web.treeview.team;

import entity.Group;
import entity.GroupUser;

public interface TeamModelFactory {

  public RootTeamModel createRootTeamModel();

  public GroupTeamModel createGroupTeamModel(Group group);

  public UserTeamModel createUserTeamModel(GroupUser groupUser);

  public SpecialEntryTeamModel[] createSpecialEntryTeamModels(Group group);

}
