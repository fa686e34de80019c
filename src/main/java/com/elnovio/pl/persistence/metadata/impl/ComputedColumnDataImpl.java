/*
 * Computed column metadata that adds a function string to the computed field data it extends.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.ComputedColumnData;

public class ComputedColumnDataImpl extends ComputedFieldDataImpl implements ComputedColumnData {

  private String _function;

  public ComputedColumnDataImpl() { }

  protected ComputedColumnDataImpl(ComputedFieldDataImpl basis) {
    super(basis);
  }

  @Override
  protected ComputedColumnDataImpl makeCopy() {
    // Entity metadata calls this when it copies inherited fields into a subtype, and then resets
    // the copy's defining type.
    return new ComputedColumnDataImpl(this);
  }

  @Override
  public String getFunction() {
    return _function;
  }

  public void setFunction(String function) {
    this._function = function;
  }
}
