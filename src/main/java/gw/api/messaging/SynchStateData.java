/*
 * Holds a byte destination id and a synched flag as a plain bean; the message-sink getter and
 * setter are aliases that read and write the same destination id field.
 */
package gw.api.messaging;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@Deprecated
@PublishInGosu
public class SynchStateData implements GWRemotable {
  /**
   * The byte type limits ids to -128 through 127, and the setters store the value without checks.
   */
  private byte _destinationID;
  private boolean _synched;

  @Scriptable(value = ScriptabilityModifier.ALL)
  public byte getDestinationID() {
    return _destinationID;
  }

  @Scriptable(value = ScriptabilityModifier.ALL)
  public byte getMessageSinkID() {
    return getDestinationID();
  }

  @Scriptable(value = ScriptabilityModifier.ALL)
  public void setDestinationID(byte destinationID) {
    _destinationID = destinationID;
  }

  public void setMessageSinkID(byte messageSinkID) {
    setDestinationID(messageSinkID);
  }

  @Scriptable(value = ScriptabilityModifier.ALL)
  public boolean isSynched() {
    return _synched;
  }

  @Scriptable(value = ScriptabilityModifier.ALL)
  public void setSynched(boolean synched) {
    _synched = synched;
  }
}
