package gw.api.webservice.messagingTools;

import com.elnovio.util.webservices.GWRemotable;

/**
 * This is a value object for use with the MessagingTools API: the custom events to fire on the
 * object with the given key.
 */
public class CustomEvents implements GWRemotable {

  public CustomEvents() {}

  public CustomEvents(String objectKey, String[] events) {
    this.objectKey = objectKey;
    this.events = events;
  }

  /* Accessor methods */
  public void setObjectKey(String objectKey) {
    this.objectKey = objectKey;
  }

  public String getObjectKey() {
    return this.objectKey;
  }

  public void setEvents(String[] events) {
    this.events = events;
  }

  public String[] getEvents() {
    return this.events;
  }

  private String objectKey;
  private String[] events;
}
