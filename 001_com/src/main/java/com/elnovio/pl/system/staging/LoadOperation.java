/*
 * Published entity interface with no members of its own; its whole contract comes from
 * LoadOperationStubI.
 */
package com.elnovio.pl.system.staging;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface LoadOperation extends com.elnovio.pl.system.staging.gen.LoadOperationStubI {
}
