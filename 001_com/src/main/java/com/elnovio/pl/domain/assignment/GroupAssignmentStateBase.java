/*
 * Exposes the group assignment state stub interface to Gosu, adding nothing.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.assignment.gen.GroupAssignmentStateBaseStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface GroupAssignmentStateBase extends GroupAssignmentStateBaseStubI {
}
