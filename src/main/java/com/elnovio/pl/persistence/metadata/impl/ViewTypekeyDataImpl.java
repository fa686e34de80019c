/*
 * View entity field that adds only makeCopy; its copy constructor is public, so code outside the
 * class can also copy it directly.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.ViewTypekeyData;

public class ViewTypekeyDataImpl extends ViewEntityColumnDataImpl implements ViewTypekeyData {
  public ViewTypekeyDataImpl() {
    super();
  }

  public ViewTypekeyDataImpl(ViewTypekeyDataImpl basis) {
    super(basis);
  }

  @Override
  protected FieldDataImpl makeCopy() {
    return new ViewTypekeyDataImpl(this);
  }
}
