/*
 * Published entity interface with no members of its own; its whole contract comes from
 * LoadEncryptChunkStubI.
 */
package com.elnovio.pl.system.staging;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface LoadEncryptChunk extends com.elnovio.pl.system.staging.gen.LoadEncryptChunkStubI {
}
