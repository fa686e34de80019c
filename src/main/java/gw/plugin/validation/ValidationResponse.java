package gw.plugin.validation;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Value object containing a command and arrays of FieldValidationData and
 * GeneralValidationData objects.
 * <p>
 * The ValidationCommand value should be one of ValidationCommand.VALIDATION_PARTIAL
 * (signifying that this is not the end of the validation process and more
 * validation is still to come) or ValidationCommand.VALIDATION_COMPLETE (signifying that
 * no more validation will take place).
 */
@PublishInGosu
public class ValidationResponse
    implements GWRemotable
{
  /**
   * Nothing here enforces one of the two ValidationCommand constants; this stays null if never
   * set.
   */
  public @Scriptable(ScriptabilityModifier.ALL)
  ValidationCommand getValidationCommand()
  {
    return validationCommand;
  }

  public @Scriptable(ScriptabilityModifier.ALL)
  void setValidationCommand(ValidationCommand command)
  {
    this.validationCommand = command;
  }

  /**
   * Returns the array of field validation data objects if any problems were
   * encountered.
   *
   * @return an array of FieldValidationData
   */
  public @Scriptable(ScriptabilityModifier.ALL)
  FieldValidationData[] getFieldValidationData()
  {
    // Returns the stored array itself, not a copy, and null if it was never set.
    return fieldValidationData;
  }

  public @Scriptable(ScriptabilityModifier.ALL)
  void setFieldValidationData(FieldValidationData[] problemInformation)
  {
    // Keeps the caller's array reference, so later changes to that array show through this object.
    this.fieldValidationData = problemInformation;
  }

  /**
   * Returns the array of object validation data objects if any problems were
   * encountered.
   *
   * @return an array of GeneralValidationData
   */
  public @Scriptable(ScriptabilityModifier.ALL)
  GeneralValidationData[] getGeneralValidationData()
  {
    return generalValidationData;
  }

  public @Scriptable(ScriptabilityModifier.ALL)
  void setGeneralValidationData(GeneralValidationData[] problemInformation)
  {
    this.generalValidationData = problemInformation;
  }

  /**
   * All three fields start null.
   */
  private ValidationCommand validationCommand;
  private FieldValidationData[] fieldValidationData;
  private GeneralValidationData[] generalValidationData;
}
