/*
 * Published entity interface with no members of its own; its whole contract comes from
 * LoadRowCountStubI.
 */
package com.elnovio.pl.system.staging;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface LoadRowCount extends com.elnovio.pl.system.staging.gen.LoadRowCountStubI {
}
