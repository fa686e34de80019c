/*
 * A configuration node giving a number of date bins and the size of each bin in days.
 */
package com.elnovio.pl.system.database.datadistribution;

import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

public class DateBin extends AbstractNode {

  private Integer _size;
  private Integer _number;

  public DateBin() {
  }

  public DateBin ( int size, int number ) {
    _size = StaticInt.get ( size );
    _number = StaticInt.get ( number );
  }

  public Integer getSize() {
    return _size;
  }

  public void setSize(Integer size) {
    _size = size;
  }

  public Integer getNumber() {
    return _number;
  }

  public void setNumber(Integer number) {
    _number = number;
  }

  @Override
  public String toString () {
    String str;
    // Throws a NullPointerException when either value is unset, such as after the no-arg
    // constructor; for number 4 and size 7 it gives "4 date bins of size 7 days".
    str = _number.toString() + " date bins of size " + _size.toString() + " days";
    return (str);
  }

}
