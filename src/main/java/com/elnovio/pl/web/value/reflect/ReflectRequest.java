/*
 * Carries one reflection call from the client: the raw string values posted for each trigger
 * render ID and the ID of the trigger that fired. The map is stored exactly as passed in.
 */
package com.elnovio.pl.web.value.reflect;

import java.util.Map;

public class ReflectRequest {
  private final Map<String, String> _requestValuesByTriggerId;
  private final String _triggerId;


  public ReflectRequest(Map<String, String> reflectionValuesByTriggerId, final String triggerId) {
    _requestValuesByTriggerId = reflectionValuesByTriggerId;
    _triggerId = triggerId;
  }

  public String getTriggerValue(final String triggerId) {
    return _requestValuesByTriggerId.get(triggerId);
  }

  public int getTriggerIndex(final ReflectElement reflectElement) {
    // Resolves to the firing trigger's 0-based position in the element's trigger list, or -1 if it
    // is not there.
    return reflectElement.getTriggerIndexFrom(_triggerId);
  }

  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  public boolean hasTriggerValue(final String triggerRenderId) {
    return _requestValuesByTriggerId.containsKey(triggerRenderId);
  }

  public String getTriggerId() {
    return _triggerId;
  }
}
