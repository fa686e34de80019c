/*
 * Concrete view column field that adds only makeCopy, which duplicates it, path and exportable
 * flag included, through the copy constructor chain.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.ViewColumnData;

public class ViewColumnDataImpl extends ViewEntityColumnDataImpl implements ViewColumnData {
  public ViewColumnDataImpl() {
    super();
  }

  private ViewColumnDataImpl(ViewColumnDataImpl basis) {
    super(basis);
  }

  @Override
  protected FieldDataImpl makeCopy() {
    return new ViewColumnDataImpl(this);
  }
}
