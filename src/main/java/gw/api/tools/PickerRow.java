package gw.api.tools;

import com.elnovio.commons.util.Nameable;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * One row of a picker: a Nameable and whether it is chosen. Rows sort by display name, the
 * Nameable's name.
 */
public class PickerRow implements Comparable<PickerRow> {
  private final Nameable _nameable;
  boolean _chosen;

  public PickerRow(Nameable nameable, boolean chosen) {
    _nameable = nameable;
    _chosen = chosen;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public Nameable getNameable() {
    return _nameable;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getDisplayName() {
    return _nameable.getName();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isChosen() {
    return _chosen;
  }

  /** Set by the picker page when the row is moved between the available and selected lists. */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setChosen(boolean chosen) {
    _chosen = chosen;
  }

  public int compareTo(PickerRow other) {
    return getDisplayName().compareTo(other.getDisplayName());
  }
}
