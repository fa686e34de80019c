/*
 * Defines a closed set of assignment commands as singleton constants, each built from a lowercase
 * string key. The key goes both to the GWEnumeration superclass and to a local field. Both string
 * methods return that field, so callers get the same key either way.
 */
package gw.plugin.assignment;

import com.elnovio.util.webservices.GWEnumeration;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class AssignmentCommand extends GWEnumeration {

  @Scriptable(ScriptabilityModifier.ALL)
  public static final AssignmentCommand ASSIGN_VERBATIM = new AssignmentCommand("assign_verbatim");
  @Scriptable(ScriptabilityModifier.ALL)
  public static final AssignmentCommand ASSIGN_ISSUE_OWNER = new AssignmentCommand("assign_issue_owner");
  @Scriptable(ScriptabilityModifier.ALL)
  public static final AssignmentCommand ASSIGN_ROUND_ROBIN_USER = new AssignmentCommand("assign_round_robin_user");
  @Scriptable(ScriptabilityModifier.ALL)
  public static final AssignmentCommand ASSIGN_ROUND_ROBIN_WITHIN_GROUPS = new AssignmentCommand("assign_round_robin_within_groups");
  @Scriptable(ScriptabilityModifier.ALL)
  public static final AssignmentCommand ASSIGN_PRIOR_INVOLVEMENT = new AssignmentCommand("assign_prior_involvement");
  @Scriptable(ScriptabilityModifier.ALL)
  public static final AssignmentCommand ASSIGN_USE_DEFAULT = new AssignmentCommand("assign_use_default");
  @Scriptable(ScriptabilityModifier.ALL)
  public static final AssignmentCommand ASSIGN_MANUALLY = new AssignmentCommand("assign_manually");
  @Scriptable(ScriptabilityModifier.ALL)
  public static final AssignmentCommand ASSIGN_NOT_FOUND = new AssignmentCommand("assign_not_found");

  /**
   * Keeps the key given to the superclass so both string methods can return it directly.
   */
  private String _name;

  /**
   * Private, so the eight constants above are the only instances.
   */
  private AssignmentCommand(String in_name) {
    super(in_name);
    _name = in_name;
  }

  /**
   * Hidden from scripts; returns the bare key, e.g. "assign_manually" for ASSIGN_MANUALLY, same as
   * toString.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String toXMLString() {
    return _name;
  }

  @Override
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String toString() {
    return _name;
  }
}
