/*
 * Purge error entity type, exposed to Gosu with the PurgeErrorStubI accessors.
 */
package com.elnovio.pl.system.purge;

import com.elnovio.pl.system.purge.gen.PurgeErrorStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface PurgeError
  extends PurgeErrorStubI {
}
