/*
 * Declares the query surface of a validation outcome: emptiness, errors and warnings, each either
 * overall or limited to one ValidationLevel, plus error message strings and filtering by a
 * ValidationIssueFilter. The interface is published to Gosu, and most of its methods are
 * scriptable for all callers.
 */
package gw.api.validation;

import com.elnovio.pl.system.typelist.tl.ValidationLevel;
import com.elnovio.pl.system.validation.ValidationIssueFilter;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

@PublishInGosu
public interface IValidationResult {
  @Scriptable(ScriptabilityModifier.ALL)
  boolean isEmpty();

  @Scriptable(ScriptabilityModifier.ALL)
  boolean isEmpty(ValidationLevel level);

  @Scriptable(ScriptabilityModifier.ALL)
  boolean hasErrors();

  @Scriptable(ScriptabilityModifier.ALL)
  java.util.List getErrors();

  @Scriptable(ScriptabilityModifier.ALL)
  boolean hasErrors(ValidationLevel level);

  @Scriptable(ScriptabilityModifier.ALL)
  java.util.List getErrors(ValidationLevel level);

  @Scriptable(ScriptabilityModifier.ALL)
  boolean hasWarnings();

  @Scriptable(ScriptabilityModifier.ALL)
  java.util.List getWarnings();

  @Scriptable(ScriptabilityModifier.ALL)
  boolean hasWarnings(ValidationLevel level);

  @Scriptable(ScriptabilityModifier.ALL)
  java.util.List getWarnings(ValidationLevel level);

  @Scriptable(ScriptabilityModifier.ALL)
  java.lang.String[] getErrorMessages();

  /**
   * Unlike the no-argument form, this level-specific message lookup and filterIssues below are
   * hidden from Gosu scripts.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  java.lang.String[] getErrorMessages(ValidationLevel level);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  List filterIssues( ValidationIssueFilter filter );
}
