/*
 * Special entry for a group, labelled by the localized Java.Team.InQueue display key.
 */
package com.elnovio.pl.web.treeview.team;

import entity.Group;

import gw.api.locale.DisplayKey;

public abstract class InQueueTeamModel extends SpecialEntryTeamModel {

  public InQueueTeamModel(Group group) {
    super(group, DisplayKey.get("Java.Team.InQueue"));
  }
  
}
