package gw.api.validation;

import com.elnovio.commons.entity.EntityBundle;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * An issue not tied to any field, carrying only the common issue fields.
 */
@PublishInGosu
public class GeneralValidation extends ValidationIssue {

  /**
   * The related bean ID, the entity back-pointer and the superseding issue are not carried over.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public com.elnovio.pl.system.validation.old.GeneralValidation convertToSOAP(EntityBundle bundle) {
    com.elnovio.pl.system.validation.old.GeneralValidation soapValidation = com.elnovio.pl.system.validation.old.GeneralValidation.TYPE.newInstance( bundle );

    soapValidation.setFlowStepId( getFlowStepId() );
    soapValidation.setReason( getReason() );
    soapValidation.setType( getType() );
    soapValidation.setLevel( getLevel() );

    return soapValidation;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static GeneralValidation convertFromSOAP( com.elnovio.pl.system.validation.old.GeneralValidation soapValidation )
  {
    GeneralValidation validation = new GeneralValidation();
    validation.setFlowStepId( soapValidation.getFlowStepId() );
    validation.setReason( soapValidation.getReason() );
    validation.setType( soapValidation.getType() );
    validation.setLevel( soapValidation.getLevel() );
    return validation;
  }
}
