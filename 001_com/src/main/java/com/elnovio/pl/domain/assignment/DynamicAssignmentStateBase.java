/*
 * Published to Gosu; adds no members to DynamicAssignmentStateBaseStubI.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.assignment.gen.DynamicAssignmentStateBaseStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface DynamicAssignmentStateBase extends DynamicAssignmentStateBaseStubI {
}
