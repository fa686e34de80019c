/*
 * Concrete TimedLoaderObject that passes its owning TimedLoaderObject to TimedLoaderObjectStub and
 * adds no behaviour of its own.
 */
package com.elnovio.pl.system.staging.impl;

import com.elnovio.pl.system.staging.TimedLoaderObject;
import com.elnovio.pl.system.staging.gen.TimedLoaderObjectStub;

public class TimedLoaderObjectImpl extends TimedLoaderObjectStub implements TimedLoaderObject {
  public TimedLoaderObjectImpl(final TimedLoaderObject owner) {
    super(owner);
  }
}
