/*
 * Published entity interface with no members of its own; its whole contract comes from
 * LoadParameterStubI.
 */
package com.elnovio.pl.system.staging;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface LoadParameter extends com.elnovio.pl.system.staging.gen.LoadParameterStubI {
}
