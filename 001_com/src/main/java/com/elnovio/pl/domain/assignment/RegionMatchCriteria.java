/*
 * Gosu-published RegionMatchCriteria contract, adding nothing to its generated stub interface.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.assignment.gen.RegionMatchCriteriaStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface RegionMatchCriteria extends RegionMatchCriteriaStubI {

}
