/*
 * Entity implementation for GroupRegion with no members beyond its stub.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.GroupRegion;
import com.elnovio.pl.domain.assignment.gen.GroupRegionStub;

public class GroupRegionImpl extends GroupRegionStub implements GroupRegion {
}
