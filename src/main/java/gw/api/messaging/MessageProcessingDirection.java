/*
 * Lists three message processing directions, each with a string label equal to its constant name,
 * which getName returns.
 */
package gw.api.messaging;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public enum MessageProcessingDirection {
  
  @Scriptable
  inbound ("inbound"),
  @Scriptable
  outbound ("outbound"),
  @Scriptable
  both ("both");
  
  private String direction;
  
  private MessageProcessingDirection(String val) {
      direction = val;
  }

  @Scriptable
  public String getName() {
      return direction;
  }  
}
