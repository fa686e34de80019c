/*
 * Entity implementation for the user-to-region link, with all behavior supplied by the stub.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.UserRegion;
import com.elnovio.pl.domain.assignment.gen.UserRegionStub;

public class UserRegionImpl extends UserRegionStub implements UserRegion {

}
