/*
 * Carries a user ID and a group ID as a serializable, mutable pair; both fields start null and
 * change only through the setters.
 */
package gw.plugin.approval;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

@PublishInGosu
public class UserGroupPair implements GWRemotable, Serializable {
  /**
   * Neither setter checks its argument, so either ID may be null or empty when read back.
   */
  private String userID;
  private String groupID;

  @Scriptable(ScriptabilityModifier.ALL)
  public String getUserID() { return userID; }
  @Scriptable(ScriptabilityModifier.ALL)
  public void setUserID(String userID) { this.userID = userID; }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getGroupID() { return groupID; }
  @Scriptable(ScriptabilityModifier.ALL)
  public void setGroupID(String groupID) { this.groupID = groupID; }
}
