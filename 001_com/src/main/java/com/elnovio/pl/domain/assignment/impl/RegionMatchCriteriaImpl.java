/*
 * Entity implementation for region match criteria; the generated stub supplies all of its
 * behavior.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.RegionMatchCriteria;
import com.elnovio.pl.domain.assignment.gen.RegionMatchCriteriaStub;

public class RegionMatchCriteriaImpl extends RegionMatchCriteriaStub implements RegionMatchCriteria {

}
