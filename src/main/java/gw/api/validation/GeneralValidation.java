/*
 * A validation issue not tied to a field, converted to and from entity.GeneralValidation by
 * copying flow step id, reason, type and level; the superseding link, owner and related bean id
 * are not carried.
 */
package gw.api.validation;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.pl.persistence.core.Bundle;

@PublishInGosu
public class GeneralValidation extends ValidationIssue {

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public entity.GeneralValidation convertToSOAP(Bundle bundle) {
    entity.GeneralValidation soapValidation = new entity.GeneralValidation( bundle );

    soapValidation.setFlowStepId( getFlowStepId() );
    soapValidation.setReason( getReason() );
    soapValidation.setType( getType() );
    soapValidation.setLevel( getLevel() );

    return soapValidation;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static GeneralValidation convertFromSOAP( entity.GeneralValidation soapValidation )
  {
    // The setters turn a blank flow step id or reason into null, so blank text comes back from a
    // round trip as null.
    GeneralValidation validation = new GeneralValidation();
    validation.setFlowStepId( soapValidation.getFlowStepId() );
    validation.setReason( soapValidation.getReason() );
    validation.setType( soapValidation.getType() );
    validation.setLevel( soapValidation.getLevel() );
    return validation;
  }
}
