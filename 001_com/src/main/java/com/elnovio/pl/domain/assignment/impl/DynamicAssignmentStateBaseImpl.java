/*
 * Abstract entity implementation with no members beyond its generated stub and interface.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.DynamicAssignmentStateBase;
import com.elnovio.pl.domain.assignment.gen.DynamicAssignmentStateBaseStub;

public abstract class DynamicAssignmentStateBaseImpl extends DynamicAssignmentStateBaseStub implements DynamicAssignmentStateBase{}
