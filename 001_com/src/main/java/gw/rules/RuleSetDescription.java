/*
 * Gosu annotation carrying a free-text description for a type. The constructor stores the string
 * as given, null included, and getDescription returns it unchanged.
 */
package gw.rules;

import gw.lang.IAnnotation;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;

import java.util.Arrays;
import java.util.List;

@PublishInGosu
public class RuleSetDescription implements IAnnotation {

  private String _description;

  @Scriptable
  public RuleSetDescription(String description) {
    _description = description;
  }

  @Scriptable
  public String getDescription() {
    return _description;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  static public List<AnnotationUsage> getUsages() {
    // Restricted to type targets with modifier One, matching RuleName and RuleDisabled.
    return Arrays.asList(new AnnotationUsage(UsageTarget.TypeTarget, UsageModifier.One));
  }
}
