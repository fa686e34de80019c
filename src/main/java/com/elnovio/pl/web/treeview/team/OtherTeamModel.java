/*
 * Special entry for a group whose label is either given or defaults to the localized
 * Java.Team.Other display key.
 */
package com.elnovio.pl.web.treeview.team;

import entity.Group;

import gw.api.locale.DisplayKey;

public abstract class OtherTeamModel extends SpecialEntryTeamModel {

  public OtherTeamModel(Group group) {
    this(group, DisplayKey.get("Java.Team.Other"));
  }

  public OtherTeamModel(Group group, String label) {
    super(group, label);
  }
  
}
