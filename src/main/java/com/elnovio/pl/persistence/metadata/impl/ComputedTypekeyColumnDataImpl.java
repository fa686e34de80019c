/*
 * Concrete computed-field metadata for typekey columns, adding only copy support over its base
 * class.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.ComputedTypekeyColumnData;

public class ComputedTypekeyColumnDataImpl extends ComputedFieldDataImpl implements ComputedTypekeyColumnData
{
  public ComputedTypekeyColumnDataImpl()
  {
  }

  protected ComputedTypekeyColumnDataImpl(ComputedTypekeyColumnDataImpl basis)
  {
    super(basis);
  }

  /**
   * Returns a new instance built by the copy constructor, so it shares this one's core
   * computed-field values.
   */
  protected FieldDataImpl makeCopy()
  {
    return new ComputedTypekeyColumnDataImpl(this);
  }
}
