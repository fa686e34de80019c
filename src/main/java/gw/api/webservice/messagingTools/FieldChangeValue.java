package gw.api.webservice.messagingTools;

import com.elnovio.util.webservices.GWRemotable;

/**
 * This is a value object for use with the MessagingTools API: the new value of one field, given
 * as a String.
 */
public class FieldChangeValue implements GWRemotable {

  public FieldChangeValue() {}

  /* Accessor methods */
  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getValue() {
    return this.value;
  }

  private String name;
  private String value;
}
