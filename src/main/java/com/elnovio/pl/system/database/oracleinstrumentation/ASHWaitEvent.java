package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * Entity for representing ASH wait event times as found within the ASH report files.
 * <p/>
 * "Wait Class" is a self-defined group of related wait events.
 * <p/>
 */
public class ASHWaitEvent extends ASHWaitBase implements Comparable {

  private final ASHWaitClass _waitClass;

  /**
   * Registers itself with its wait class during construction, so waitClass must not be null.
   */
  public ASHWaitEvent( String name, ASHWaitClass waitClass ) {
    super( name );
    this._waitClass = waitClass;
    _waitClass.addWaitEvent( this );
  }

  public ASHWaitClass getWaitClass() {
    return _waitClass;
  }

  /**
   * Marking an event found also marks its wait class found.
   */
  public void markAsFound() {
    _found = true;
    _waitClass.markAsFound();
  }

  /**
   * Identity is the name alone. The wait class is ignored, so same-named events in different
   * classes are equal.
   */
  @Override
  public int hashCode() {
    return this.getName().hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass() ) {
      return false;
    }

    ASHWaitEvent other = (ASHWaitEvent)obj;

    return getName().equals(other.getName())  ;
  }

  /**
   * The argument is cast, so any other type throws ClassCastException.
   */
  public int compareTo(Object o) {
    ASHWaitEvent other = (ASHWaitEvent)o;
    return getName().compareTo(other.getName());
  }
}
