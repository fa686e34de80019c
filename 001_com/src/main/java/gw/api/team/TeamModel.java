/*
 * Defines a node in a tree of teams shown in the UI, with an id, a label, a folder flag, nested
 * sub-models, and arrays of child groups and users that implementations supply.
 */
package gw.api.team;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface TeamModel {
  @Scriptable(ScriptabilityModifier.UI)
  public Object getId();
  @Scriptable(ScriptabilityModifier.UI)
  public String getLabel();
  @Scriptable(ScriptabilityModifier.UI)
  public boolean isFolder();
  @Scriptable(ScriptabilityModifier.UI)
  public TeamModel[] getSubModels();
  @Scriptable(ScriptabilityModifier.UI)
  public GroupBase[] getChildGroupsSortedByName();
  @Scriptable(ScriptabilityModifier.UI)
  public GroupUser[] getChildUsersSortedByName();
}
