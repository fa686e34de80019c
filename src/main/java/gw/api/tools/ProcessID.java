/*
 * Wraps one long process identifier as a mutable value whose equality, hash and text form all
 * derive from that number alone; the getter and setter are marked ALL for scripting and the
 * constructors and toString HIDDEN.
 */
package gw.api.tools;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

@PublishInGosu
public class ProcessID implements GWRemotable, Serializable {
  /**
   * Stays 0 after the no-argument constructor; changing it through setPid changes equals and
   * hashCode, so a hashed instance must not be mutated.
   */
  private long _pid;

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ProcessID() {
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ProcessID(long pid) {
    _pid = pid;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public long getPid() {
    return _pid;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setPid(long pid) {
    _pid = pid;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing classes means a subclass instance is never equal to a ProcessID.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    ProcessID processID = (ProcessID) o;
    if (_pid != processID._pid) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Long.hashCode folds the high and low 32 bits together, so equal pids always hash alike,
    // matching equals.
    return Long.hashCode(_pid);
  }

  @Override
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String toString() {
    // Renders the bare number, so pid 1234 gives "1234".
    return "" + _pid;
  }
}
