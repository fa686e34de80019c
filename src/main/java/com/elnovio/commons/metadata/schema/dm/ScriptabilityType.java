/*
 * Lists how widely a data model element is exposed to scripting. Each level is paired with a
 * description and, for the five exposed levels, a scriptability modifier that decides visibility
 * against a requested constraint.
 */
package com.elnovio.commons.metadata.schema.dm;

import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.IScriptabilityModifier;
import gw.xml.parser2.EnumWithDescription;

public enum ScriptabilityType implements EnumWithDescription {
  all("exposed to all scripting", ScriptabilityModifiers.SCRIPTABLE),
  external("only exposed to external plugins", ScriptabilityModifiers.SCRIPTABLE_EXTERNAL),
  ui("only exposed to scripting from the UI level", ScriptabilityModifiers.SCRIPTABLE_UI),
  rules("only exposed to scripting from rules", ScriptabilityModifiers.SCRIPTABLE_RULES),
  workflow("only exposed to scripting from workflow", ScriptabilityModifiers.SCRIPTABLE_WORKFLOW),
  hidden("not exposed to scripting", null),
  doesNotExist("not exposed to scripting or in the java stub interface", null);

  ScriptabilityType( String description, IScriptabilityModifier associatedModifier ) {
    _description = description;
    _associatedModifier = associatedModifier;
  }

  public String getDescription() {
    return _description;
  }

  public static String getClassDescription() {
    return null;
  }

  private String _description;
  private IScriptabilityModifier _associatedModifier;

  /**
   * This static form accepts null: a null type counts as not hidden.
   */
  public static boolean isHidden( ScriptabilityType constraint) {
    return constraint != null && constraint.isHidden();
  }

  public boolean isHidden() {
    return this == hidden || this == doesNotExist;
  }

  /**
   * A null constraint makes every level visible, even hidden and doesNotExist. Otherwise those two
   * levels, which have no modifier, are never visible, and every other level defers to its
   * modifier's satisfiesConstraint.
   */
  public boolean isVisible( IScriptabilityModifier constraint ) {
    if (constraint == null) {
      return true;
    }
    
    if (_associatedModifier == null) {
      return false;
    }
    return _associatedModifier.satisfiesConstraint(constraint);
  }
}
