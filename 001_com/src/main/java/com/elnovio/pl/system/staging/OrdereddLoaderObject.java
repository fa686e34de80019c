/*
 * Published interface whose ExecutionOrder accessors the stubs forward to an
 * OrdereddLoaderObjectImpl.
 */
package com.elnovio.pl.system.staging;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface OrdereddLoaderObject extends com.elnovio.pl.system.staging.gen.OrdereddLoaderObjectStubI {
}
