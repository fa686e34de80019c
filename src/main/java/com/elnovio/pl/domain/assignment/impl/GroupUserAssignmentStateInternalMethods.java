/*
 * Internal entity interface for GroupUserAssignmentState that adds nothing beyond the public
 * methods it extends, and is marked internal for code generation.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.GroupUserAssignmentStatePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

@EntityInterface( InterfaceVisibility.INTERNAL )
public interface GroupUserAssignmentStateInternalMethods extends GroupUserAssignmentStatePublicMethods {
}
