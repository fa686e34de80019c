/*
 * Adds to the root team model a helper that turns every group key it reports into URL query
 * parameters.
 */
package com.elnovio.pl.system.util;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.web.treeview.team.RootTeamModel;

import gw.api.team.TeamModel;

public class InetRootTeamModelHelper extends RootTeamModel implements TeamModel {
  public String getAllGroupsAsStringOfParms() {
    String param_name = "groupID";
    String groupParam = "";
    Key[] allGroupIds = getAllGroupIds();

    // Each key adds a leading "&", so keys K1 and K2 give "&groupID=K1&groupID=K2"; an empty array
    // gives "".
    for (int i = 0; i < allGroupIds.length; i++) {
      Key groupId = allGroupIds[i];
      groupParam += ("&" + param_name + "=" + groupId.toString());
    }
    return  groupParam;
  }
}
