/*
 * Holds one wait event inside a wait class and registers itself with that class when constructed,
 * so the class can later list which of its events were found. Marking the event found also marks
 * its class. DB time builds up by repeated addition. Equality, hash code and ordering all depend
 * on the name alone.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;

public class ASHWaitEvent extends OracleSafeFileNameableImpl implements Comparable {

  private ASHWaitClass _waitClass;
  private boolean _found;
  private BigDecimal _dbTime = BigDecimal.ZERO;

  public ASHWaitEvent(String name, ASHWaitClass waitClass) {
    super(name);
    _waitClass = waitClass;
    _waitClass.addWaitEvent(this);
  }

  public ASHWaitClass getWaitClass() {
    return _waitClass;
  }

  public void markAsFound() {
    _found = true;
    _waitClass.markAsFound();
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
    ASHWaitEvent other = (ASHWaitEvent) obj;
    return getName().equals(other.getName());
  }

  public int compareTo(Object o) {
    ASHWaitEvent other = (ASHWaitEvent) o;
    return getName().compareTo(other.getName());
  }
}
