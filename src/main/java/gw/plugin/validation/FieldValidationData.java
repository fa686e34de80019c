package gw.plugin.validation;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Stores validation data for a field on a bean. One instance will be returned
 * per bad/warning field.
 */
@PublishInGosu
public class FieldValidationData
    implements GWRemotable
{
  /**
   * Both paths are plain strings; nothing here checks that they resolve to a real bean or field.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getBeanPath()
  {
    return beanPath;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setBeanPath(String path)
  {
    beanPath = path;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getFieldPath()
  {
    return fieldPath;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setFieldPath(String path)
  {
    fieldPath = path;
  }

  /**
   * Returns a string representation of the bad value of a field.
   *
   * @return a String
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getBadValue()
  {
    return badValue;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setBadValue(String value)
  {
    badValue = value;
  }

  /**
   * Returns an error level to be set on the field, if any.
   *
   * @return a String
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getErrorLevel()
  {
    // Level and reason are independent fields, so nothing keeps a level paired with a reason or
    // stops error and warning values being set together.
    return errorLevel;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setErrorLevel(String value)
  {
    errorLevel = value;
  }

  /**
   * Returns an error reason to be set on the field, if any.
   *
   * @return a String
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getErrorReason()
  {
    return errorReason;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setErrorReason(String value)
  {
    errorReason = value;
  }

  /**
   * Returns a warning level to be set on the field, if any.
   *
   * @return a String
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getWarningLevel()
  {
    return warningLevel;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setWarningLevel(String value)
  {
    warningLevel = value;
  }

  /**
   * Returns a warning reason to be set on the field, if any.
   *
   * @return a String
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getWarningReason()
  {
    return warningReason;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setWarningReason(String value)
  {
    warningReason = value;
  }


  /**
   * All fields start null, and setters store values unchecked, so any value never set reads back
   * as null.
   */
  private String beanPath;
  private String fieldPath;
  private String badValue;
  private String errorLevel;
  private String errorReason;
  private String warningLevel;
  private String warningReason;

}
