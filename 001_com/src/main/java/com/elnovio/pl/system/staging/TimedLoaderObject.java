/*
 * Published interface whose StartTime and EndTime accessors the stubs forward to a
 * TimedLoaderObjectImpl.
 */
package com.elnovio.pl.system.staging;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface TimedLoaderObject extends com.elnovio.pl.system.staging.gen.TimedLoaderObjectStubI {
}
