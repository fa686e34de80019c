/*
 * Contract, published to Gosu, for objects that validate themselves into a ValidationResult and
 * record rejections. validate and setValidationResult are hidden from Gosu, while the result
 * getter and all six reject methods are scriptable. The constants expose the results as the link
 * dynamic property "validationresults", which is also the only entry of VALIDATION_FIELDS,
 * together with its display field name and description.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.DynPropertyInfo;
import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;
import com.elnovio.pl.system.entity.gen.ValidatableStubI;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;

import gw.api.validation.ValidationResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface Validatable extends ValidatableStubI {

  public static final LinkDynPropertyInfo VALIDATION_RESULTS_DYNPROP = new LinkDynPropertyInfo(
          "validationresults");
  public static final DynPropertyInfo[] VALIDATION_FIELDS = new DynPropertyInfo[] {
          VALIDATION_RESULTS_DYNPROP };

  String DISPLAYFIELD_VALIDATION = "ValidationResults";
  String DISPLAYFIELD_DESC_VALIDATION = "Validation results associated with this entity; null if no results exist";

  @Scriptable(ScriptabilityModifier.HIDDEN)
  ValidationResult validate();

  @Scriptable(ScriptabilityModifier.ALL)
  ValidationResult getValidationResult();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void setValidationResult(ValidationResult validationResult);

  /**
   * The six reject methods form a grid: no target, a field name string, or a KeyableBean plus a
   * field name string, each with or without a trailing s2. After any target, all of them take two
   * ValidationLevel and String pairs.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void rejectSubFieldWithFlowStep(KeyableBean keyable, String string, ValidationLevel level, String s0, ValidationLevel level1, String s1, String s2);

  @Scriptable(ScriptabilityModifier.ALL)
  void reject(ValidationLevel level, String s0, ValidationLevel level1, String s1);

  @Scriptable(ScriptabilityModifier.ALL)
  void rejectField(String string, ValidationLevel level, String s0, ValidationLevel level1, String s1);

  @Scriptable(ScriptabilityModifier.ALL)
  void rejectSubField(KeyableBean keyable, String string, ValidationLevel level, String s0, ValidationLevel level1, String s1);

  @Scriptable(ScriptabilityModifier.ALL)
  void rejectWithFlowStep(ValidationLevel level, String s0, ValidationLevel level1, String s1, String s2);

  @Scriptable(ScriptabilityModifier.ALL)
  void rejectFieldWithFlowStep(String string, ValidationLevel level, String s0, ValidationLevel level1, String s1, String s2);
}
