package gw.plugin.validation;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Stores validation data that is not related to a field on a bean but instead
 * is "object scoped."  One instance will be returned per object validation
 * problem.
 */
@PublishInGosu
public class GeneralValidationData
    implements GWRemotable
{
  /**
   * Returns an error level to be set on the object, if any.
   *
   * @return a String
   */
  public @Scriptable(ScriptabilityModifier.ALL)
  String getErrorLevel()
  {
    // Error and warning values are independent, so an instance may carry both, either or neither.
    return errorLevel;
  }

  public @Scriptable(ScriptabilityModifier.ALL)
  void setErrorLevel(String value)
  {
    errorLevel = value;
  }

  /**
   * Returns an error reason to be set on the object, if any.
   *
   * @return a String
   */
  public @Scriptable(ScriptabilityModifier.ALL)
  String getErrorReason()
  {
    return errorReason;
  }

  public @Scriptable(ScriptabilityModifier.ALL)
  void setErrorReason(String value)
  {
    errorReason = value;
  }

  /**
   * Returns a warning level to be set on the object, if any.
   *
   * @return a String
   */
  public @Scriptable(ScriptabilityModifier.ALL)
  String getWarningLevel()
  {
    return warningLevel;
  }

  public @Scriptable(ScriptabilityModifier.ALL)
  void setWarningLevel(String value)
  {
    warningLevel = value;
  }

  /**
   * Returns a warning reason to be set on the object, if any.
   *
   * @return a String
   */
  public @Scriptable(ScriptabilityModifier.ALL)
  String getWarningReason()
  {
    return warningReason;
  }

  public @Scriptable(ScriptabilityModifier.ALL)
  void setWarningReason(String value)
  {
    warningReason = value;
  }

  /**
   * Same as in FieldValidationData but with no bean or field path; all four start null.
   */
  private String errorLevel;
  private String errorReason;
  private String warningLevel;
  private String warningReason;
}
