package gw.api.webservice.messagingTools;

import gw.lang.PublishInGosu;

/**
 * This is a value object for use with the MessagingTools API.
 *
 */
@PublishInGosu
public class FieldValue extends FieldChangeValue {

  /**
   * Create an empty FieldValue.
   */
  public FieldValue() {
  }

  /**
   * Create a FieldValue with the specified name and value.
   *
   * @param name the name of the field to change.
   * @param value the new value for the field. Note that this value is
   * also specified as a String - it should specify the exact value to
   * be changed/set.
   */
  public FieldValue(String name, String value) {
    super();
    // Goes through the inherited setters, so any logic in FieldChangeValue applies here too. The
    // value is always a String whatever the field's type.
    setName(name);
    setValue(value);
  }
}
