/*
 * A validation issue tied to one field, adding the field name and the rejected value, both stored
 * as null when blank. convertToSOAP copies these plus the inherited flow step id, reason, type and
 * level into a new entity.FieldValidation in the given bundle, and convertFromSOAP rebuilds an
 * issue from that form.
 */
package gw.api.validation;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.pl.persistence.core.Bundle;

import org.apache.commons.lang.StringUtils;

@PublishInGosu
public class FieldValidation extends ValidationIssue {
  private String _badValue;
  private String _fieldName;

  @Scriptable(ScriptabilityModifier.ALL)
  public String getBadValue() {
    return _badValue;
  }
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setBadValue( String badValue ) {
    if( StringUtils.isBlank( badValue ) )
      badValue = null;
    _badValue = badValue;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getFieldName() {
    return _fieldName;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setFieldName( String fieldName ) {
    if( StringUtils.isBlank( fieldName ) )
      fieldName = null;
    _fieldName = fieldName;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public entity.FieldValidation convertToSOAP(Bundle bundle) {
    entity.FieldValidation soapValidation = new entity.FieldValidation( bundle );
    soapValidation.setBadValue( _badValue );
    soapValidation.setFieldName( _fieldName );
    soapValidation.setFlowStepId( getFlowStepId() );
    soapValidation.setReason( getReason() );
    // The superseding issue, owner and related bean id are not carried over.
    soapValidation.setType( getType() );
    soapValidation.setLevel( getLevel() );

    return soapValidation;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static FieldValidation convertFromSOAP( entity.FieldValidation soapValidation )
  {
    // The rebuilt issue has no owner yet; EntityValidation.addValidationIssue supplies one, and
    // the setters turn blank SOAP strings into null.
    FieldValidation validation = new FieldValidation();
    validation.setBadValue( soapValidation.getBadValue() );
    validation.setFieldName( soapValidation.getFieldName() );
    validation.setFlowStepId( soapValidation.getFlowStepId() );
    validation.setReason( soapValidation.getReason() );
    validation.setType( soapValidation.getType() );
    validation.setLevel( soapValidation.getLevel() );
    return validation;
  }
}
