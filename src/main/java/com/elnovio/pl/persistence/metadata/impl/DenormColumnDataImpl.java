/*
 * Scalar column metadata subtype that adds only a copy constructor and a no-argument constructor.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class DenormColumnDataImpl extends ScalarColumnDataImpl
{
  public DenormColumnDataImpl(DenormColumnDataImpl basis)
  {
    super(basis);
  }

  public DenormColumnDataImpl()
  {
  }
}
