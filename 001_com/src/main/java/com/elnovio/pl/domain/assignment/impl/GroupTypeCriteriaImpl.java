package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.GroupTypeCriteria;
import com.elnovio.pl.domain.assignment.gen.GroupTypeCriteriaStub;

/**
 * Adds nothing to its stub. It supplies the implementation class for GroupTypeCriteria.
 */
public class GroupTypeCriteriaImpl extends GroupTypeCriteriaStub implements GroupTypeCriteria {
}
