/*
 * Holds one validation finding: an optional flow step id and reason, a type, a level, the owning
 * EntityValidation, and optionally an error issue that supersedes it. Blank strings are stored as
 * null, and the related bean id falls back to the owner's entity id when none is set.
 */
package gw.api.validation;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.typelist.tl.ValidationIssueType;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;
import com.elnovio.util.ArgCheck;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import org.apache.commons.lang.StringUtils;

@PublishInGosu
public class ValidationIssue {

  private String _flowStepId;
  private String _reason;
  private Key _relatedBeanID;
  /**
   * Defaults to error, so an issue whose type is never set counts as an error.
   */
  private ValidationIssueType _type = ValidationIssueType.TC_ERROR.get();
  private ValidationLevel _level;

  /**
   * Back reference set by EntityValidation.addValidationIssue and cleared by
   * removeValidationIssue.
   */
  private EntityValidation _entityValidation;
  private ValidationIssue _supersedingIssue;

  @Scriptable(ScriptabilityModifier.ALL)
  public String getFlowStepId() {
    return _flowStepId;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setFlowStepId( String flowStepId ) {
    // Blank covers null, empty and whitespace-only text, so this getter never returns such a
    // string; setReason applies the same rule.
    if( StringUtils.isBlank( flowStepId ) )
      flowStepId = null;
    _flowStepId = flowStepId;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getReason() {
    return _reason;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setReason( String reason ) {
    if( StringUtils.isBlank( reason ) )
      reason = null;
    _reason = reason;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public ValidationIssueType getType() {
    return _type;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setType( ValidationIssueType type ) {
    _type = type;
  }
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setRelatedBeanID(Key relatedBeanID) {
    _relatedBeanID = relatedBeanID;
  }
  @Scriptable(ScriptabilityModifier.ALL)
  public Key getRelatedBeanID() {
    // An explicit id wins; otherwise the owner's entity id is used, so an issue with neither an
    // explicit id nor an owner throws a NullPointerException here.
    if( _relatedBeanID != null )
      return _relatedBeanID;
    else
      return _entityValidation.getEntityId();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public EntityValidation getEntityValidation() {
    return _entityValidation;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setEntityValidation( EntityValidation entityValidation ) {
    _entityValidation = entityValidation;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public ValidationLevel getLevel() {
    return _level;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setLevel( ValidationLevel level ) {
    _level = level;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ValidationIssue getSupersedingIssue() {
    return _supersedingIssue;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setSupersedingIssue( ValidationIssue supersedingIssue ) {
    // Only a warning may be superseded, and only by an error; ArgCheck rejects any other pairing,
    // while null clears the link without checks.
    if( supersedingIssue != null )
    {
      ArgCheck.isTrue( ValidationIssueType.TC_ERROR.get().equals( supersedingIssue.getType() ), "supersedingIssue.Type" );
      ArgCheck.isTrue( ValidationIssueType.TC_WARNING.get().equals( getType() ), "this.Type" );
    }
    _supersedingIssue = supersedingIssue;
  }
}
