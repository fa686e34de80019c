package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.GroupAssignmentStateBase;
import com.elnovio.pl.domain.assignment.gen.GroupAssignmentStateBaseStub;

/**
 * For assignment of activities and other <code>Assignable</code> objects to groups of
 * users.
 */
public class GroupAssignmentStateBaseImpl extends GroupAssignmentStateBaseStub implements GroupAssignmentStateBase {
}
