/*
 * Marker interface published to Gosu, adding nothing to its generated user region stub.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.assignment.gen.UserRegionStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface UserRegion extends UserRegionStubI{}
