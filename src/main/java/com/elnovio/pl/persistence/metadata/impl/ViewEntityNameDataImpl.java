/*
 * View entity field that adds nothing to its base class except makeCopy, which duplicates it, path
 * and exportable flag included, through the private copy constructor.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.ViewEntityNameData;

public class ViewEntityNameDataImpl extends ViewEntityColumnDataImpl implements ViewEntityNameData {
  public ViewEntityNameDataImpl() {
    super();
  }

  private ViewEntityNameDataImpl(ViewEntityNameDataImpl basis) {
    super(basis);
  }

  @Override
  protected FieldDataImpl makeCopy() {
    return new ViewEntityNameDataImpl(this);
  }
}
