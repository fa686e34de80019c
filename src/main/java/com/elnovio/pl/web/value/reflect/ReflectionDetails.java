package com.elnovio.pl.web.value.reflect;

/**
 * Internal class that encapsulates information related to reflections for a single reflector.
 */
public class ReflectionDetails {

  /**
   * The render IDs of the triggers of the reflector
   */
  private final String _reflectionTriggersIds;

  /**
   * Whether or not the reflector should only reflect on direct change to the trigger widget.
   */
  private final boolean _isReflectDirectChangesOnly;

  /**
   * Immutable holder for one reflector. The trigger render ids arrive as a single string and are
   * stored as given.
   */
  public ReflectionDetails(String reflectionTriggersIds, boolean isReflectDirectChangesOnly) {
    _reflectionTriggersIds = reflectionTriggersIds;
    _isReflectDirectChangesOnly = isReflectDirectChangesOnly;
  }

  public String getReflectionTriggersIds() {
    return _reflectionTriggersIds;
  }

  public boolean isReflectDirectChangesOnly() {
    return _isReflectDirectChangesOnly;
  }
}
