/*
 * Exposes the group region stub interface to Gosu, adding nothing.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.assignment.gen.GroupRegionStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface  GroupRegion extends GroupRegionStubI {

}
