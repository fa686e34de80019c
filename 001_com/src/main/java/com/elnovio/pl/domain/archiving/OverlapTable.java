/*
 * Exposes OverlapTableStubI to Gosu through an interface that adds no members.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.domain.archiving.gen.OverlapTableStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface OverlapTable extends OverlapTableStubI {
}
