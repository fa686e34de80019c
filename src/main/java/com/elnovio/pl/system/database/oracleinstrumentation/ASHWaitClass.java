/*
 * Groups wait events under a name. Each ASHWaitEvent adds itself here when constructed, so a
 * second event with the same name replaces the first in the map. Marking an event found also marks
 * this class. DB time accumulates here independently of the events' own totals, and equality and
 * hashing depend on the name alone.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.commons.util.Nameable;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ASHWaitClass extends ASHWaitBase implements Nameable {

  private Map<String, ASHWaitEvent> _waitEventsByName = new HashMap<String, ASHWaitEvent>();
  private BigDecimal _dbTime = BigDecimal.ZERO;

  public ASHWaitClass(String name) {
    super(name);
  }

  void addWaitEvent(ASHWaitEvent event) {
    _waitEventsByName.put(event.getName(), event);
  }

  public void markAsFound() {
    _found = true;
  }

  public Collection<ASHWaitEvent> getFoundASHWaitEvents() {
    // A new set is built on every call, so changing it leaves the map untouched. Because it is a
    // HashSet, the order of events is unspecified.
    Set<ASHWaitEvent> foundWaitEvents = new HashSet<ASHWaitEvent>();
    for (ASHWaitEvent oracleWaitEvent : _waitEventsByName.values()) {
      if (oracleWaitEvent.isFound()) {
        foundWaitEvents.add(oracleWaitEvent);
      }
    }
    return foundWaitEvents;
  }

  public boolean isFound() {
    return _found;
  }

  public void incrementDBTime(BigDecimal increment) {
    _dbTime = _dbTime.add(increment);
  }

  public BigDecimal getDbTime() {
    return _dbTime;
  }

  public int hashCode() {
    return getName().hashCode();
  }

  public boolean equals(Object obj) {
    ASHWaitClass other = (ASHWaitClass) obj;
    return getName().equals(other.getName());
  }
}
