/*
 * Published entity interface with no members of its own; its whole contract comes from
 * LoadExclusionStubI.
 */
package com.elnovio.pl.system.staging;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface LoadExclusion extends com.elnovio.pl.system.staging.gen.LoadExclusionStubI {
}
