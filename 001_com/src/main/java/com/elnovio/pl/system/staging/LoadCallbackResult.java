/*
 * Published entity interface with no members of its own; its whole contract comes from
 * LoadCallbackResultStubI.
 */
package com.elnovio.pl.system.staging;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface LoadCallbackResult extends com.elnovio.pl.system.staging.gen.LoadCallbackResultStubI {
}
