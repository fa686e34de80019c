/*
 * Groups the validation issues found for one entity, identified by its Key, and links back to an
 * enclosing ValidationResult. Adding an issue sets its owner reference and removing clears it. The
 * class converts to and from the SOAP entity.EntityValidation form, splitting issues into field
 * and general validations, filters issues into a new list or in place, merges another instance's
 * issues, and turns issues into WebMessages at or above a level.
 */
package gw.api.validation;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.system.validation.ValidationIssueFilter;
import com.elnovio.pl.web.widget.WebMessage;

import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import typekey.ValidationLevel;

@PublishInGosu
public class EntityValidation extends ValidationResultBase {
  private Key _entityId;
  private ValidationResult _validationResult;
  /**
   * Insertion-ordered; getValidationIssues returns this list itself, so callers that change it
   * directly skip the owner bookkeeping in the add and remove methods.
   */
  private List<ValidationIssue> _issues = new ArrayList();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public EntityValidation( Key entityId ){
    _entityId = entityId;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public Key getEntityId() {
    return _entityId;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ValidationResult getValidationResult() {
    return _validationResult;
  }
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setValidationResult( ValidationResult value ) {
    _validationResult = value;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public List<ValidationIssue> getValidationIssues() {
    return _issues;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void addValidationIssue( ValidationIssue issue ){
    issue.setEntityValidation( this );
    _issues.add( issue );
  }
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void removeValidationIssue( ValidationIssue issue ){
    issue.setEntityValidation( null );
    // The owner is cleared even when the issue is not in the list; removal matches by equals and
    // drops only the first match.
    _issues.remove( issue );
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public entity.EntityValidation convertToSOAP(Bundle bundle) {
    entity.EntityValidation soapValidation = new entity.EntityValidation( bundle );

    soapValidation.setEntityId( _entityId.getValue() );
    // The type is sent as its relative name and resolved again by convertFromSOAP through
    // EntityUtil.getEntityTypeName.
    soapValidation.setEntityType( _entityId.getType().getRelativeName() );

    for( int i=0; i<_issues.size(); i++ )
    {
      //we aren't guaranteed that all of them are FieldValidations/GeneralValidations
      ValidationIssue issue = _issues.get( i );
      // Anything that is not a FieldValidation is cast to GeneralValidation, so every issue here
      // must be one of those two kinds.
      if( issue instanceof FieldValidation )
        soapValidation.addToFieldValidations( ((FieldValidation)issue).convertToSOAP(bundle) );
      else
        soapValidation.addToGeneralValidations( ((GeneralValidation)issue).convertToSOAP(bundle) );
    }

    return soapValidation;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static EntityValidation convertFromSOAP( entity.EntityValidation soapValidation )
  {
    // The looked-up type is cast to IEntityType, so the SOAP type name must resolve to an entity
    // type.
    Key key = new Key( (IEntityType) TypeSystem.getByFullNameIfValid(
        EntityUtil.getEntityTypeName(soapValidation.getEntityType()) ), soapValidation.getEntityId() );
    EntityValidation entityValidation = new EntityValidation( key );

    entity.FieldValidation[] soapFieldValidations = soapValidation.getFieldValidations();
    for( int i=0; i<soapFieldValidations.length; i++ )
    {
      // Field validations are added before general ones, so a round trip regroups by kind: issues
      // [general, field] come back as [field, general].
      entityValidation.addValidationIssue( FieldValidation.convertFromSOAP( soapFieldValidations[i] ) );
    }

    entity.GeneralValidation[] soapGeneralValidations = soapValidation.getGeneralValidations();
    for( int i=0; i<soapGeneralValidations.length; i++ )
    {
      entityValidation.addValidationIssue( GeneralValidation.convertFromSOAP( soapGeneralValidations[i] ) );
    }

    return entityValidation;
  }

  @Override @Scriptable(ScriptabilityModifier.HIDDEN)
  public List<ValidationIssue> filterIssues( ValidationIssueFilter filter ) {
    List<ValidationIssue> result = new ArrayList<ValidationIssue>();
    for( int i=0; i<_issues.size(); i++ )
    {
      ValidationIssue issue = _issues.get( i );
      // A true result keeps the issue; the instance's own list is left unchanged.
      if( filter.filterIssue( issue ) )
        result.add( issue );
    }
    return result;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void filterIssuesInPlace( ValidationIssueFilter filter ){
    Iterator it = _issues.iterator();
    while( it.hasNext() )
    {
      ValidationIssue issue = (ValidationIssue)it.next();
      // Same keep rule as filterIssues, but rejected issues are removed through the iterator,
      // which avoids a ConcurrentModificationException; their owner reference is not cleared.
      if( !filter.filterIssue( issue ) )
        it.remove();
    }
  }
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void add( EntityValidation evSource ){
    List issues = evSource.getValidationIssues();
    // Each copied issue is re-owned by this instance through addValidationIssue while evSource's
    // list still holds it.
    for( int i=0; i<issues.size(); i++ )
      addValidationIssue( (ValidationIssue) issues.get(i) );
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void addWebMessages(List messages, ValidationLevel requiredValidationLevel) {
    for( int i=0; i<_issues.size(); i++ ) {
      WebMessage message = validationIssueToWebMessage(_issues.get( i ), requiredValidationLevel);
      if( message != null ) {
        messages.add(message);
      }
    }
  }

  private static WebMessage validationIssueToWebMessage(ValidationIssue issue, ValidationLevel requiredValidationLevel) {
    // A null level passes every issue; otherwise an issue with priority 2 against a required
    // priority of 3 is skipped, and each issue needs a non-null level.
    if (requiredValidationLevel != null && issue.getLevel().getPriority() < requiredValidationLevel.getPriority()) {
      return null;
    }
    return new WebMessage(issue);
  }


}
