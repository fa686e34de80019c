/*
 * Gosu annotation that attaches a display name to a type; ExecutionSession.getRunningRule reads
 * the first such annotation from the running rule type and returns its name.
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
public class RuleName implements IAnnotation {

  private String _name;

  @Scriptable
  public RuleName(String name) {
    _name = name;
  }

  @Scriptable
  public String getName() {
    return _name;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  static public List<AnnotationUsage> getUsages() {
    // Restricted to type targets with modifier One, as with the other rule annotations.
    return Arrays.asList(new AnnotationUsage(UsageTarget.TypeTarget, UsageModifier.One));
  }
}
