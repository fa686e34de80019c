/*
 * Creates each kind of team tree node, so every node built while the tree expands comes from one
 * configurable factory.
 */
package com.elnovio.pl.web.treeview.team;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;

public interface TeamModelFactory {
  RootTeamModel createRootTeamModel();

  GroupTeamModel createGroupTeamModel(GroupBase group);

  UserTeamModel createUserTeamModel(GroupUser groupUser);

  SpecialEntryTeamModel[] createSpecialEntryTeamModels(GroupBase group);
}
