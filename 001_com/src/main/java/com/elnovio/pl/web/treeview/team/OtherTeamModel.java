/*
 * A special leaf entry for a group, labelled with the localized Other display key.
 */
package com.elnovio.pl.web.treeview.team;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.locale.PLDisplayKeys;

public abstract class OtherTeamModel extends SpecialEntryTeamModel {
  public OtherTeamModel(GroupBase group)
  {
    super( group, PLDisplayKeys.Java_Team_Other.localize() );
  }
}
