/*
 * Published entity interface with no members of its own; its whole contract comes from
 * LoadErrorRowStubI.
 */
package com.elnovio.pl.system.staging;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface LoadErrorRow extends com.elnovio.pl.system.staging.gen.LoadErrorRowStubI {
}
