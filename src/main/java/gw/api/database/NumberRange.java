/*
 * Exposes ValueRange's first bound, last bound and whole-range test for Numbers under
 * number-specific names. Every accessor simply delegates to the inherited methods.
 */
package gw.api.database;

public class NumberRange extends ValueRange<Number> {

  public NumberRange() {
    super();
  }

  public NumberRange(Number begin, Number end) {
    super(begin, end);
  }

  public Number getBeginNumber() {
    return getFirst();
  }

  public void setBeginNumber(Number beginNumber) {
    setFirst(beginNumber);
  }

  public Number getEndNumber() {
    return getLast();
  }

  public void setEndNumber(Number endNumber) {
    setLast(endNumber);
  }

  public boolean isAllNumbers() {
    return isAll();
  }


}
