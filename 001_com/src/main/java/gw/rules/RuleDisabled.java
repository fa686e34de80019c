/*
 * Gosu annotation with no members, so only its presence on a type carries meaning; the hidden
 * static getUsages limits it to type targets with usage modifier One.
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
public class RuleDisabled implements IAnnotation {

  @Scriptable
  public RuleDisabled() {
  }

  /**
   * Builds a new one-element list on every call.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  static public List<AnnotationUsage> getUsages() {
    return Arrays.asList(new AnnotationUsage(UsageTarget.TypeTarget, UsageModifier.One));
  }
}
