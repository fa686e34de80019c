/*
 * Value object pairing an object key with an array of field change values;
 * Acknowledgement.addFieldChanges builds one per call from a FieldValue array, which works because
 * FieldValue extends FieldChangeValue.
 */
package gw.api.webservice.messagingTools;

import com.elnovio.util.webservices.GWRemotable;

/**
 * This is a value object for use with the MessagingTools API.
 */
public class FieldChanges implements GWRemotable {

  /**
   * Leaves the key and array null until the setters fill them.
   */
  public FieldChanges() {}

  public FieldChanges(String objectKey, FieldChangeValue[] fieldValues) {
    this.objectKey = objectKey;
    this.fieldValues = fieldValues;
  }

  public FieldChangeValue[] getFieldValues() {
    return this.fieldValues;
  }

  public void setFieldValues(FieldChangeValue[] fieldValues) {
    this.fieldValues = fieldValues;
  }

  /* Accessor methods */
  public void setObjectKey(String objectKey) {
    this.objectKey = objectKey;
  }

  public String getObjectKey() {
    return this.objectKey;
  }

  private FieldChangeValue[] fieldValues;
  private String objectKey;
}
