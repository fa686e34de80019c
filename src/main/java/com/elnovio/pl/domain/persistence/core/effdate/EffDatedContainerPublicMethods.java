/*
 * Declares one domain-visible method that lists a container's branches as an untyped array. Unlike
 * its sibling interfaces, it carries no @PublishInGosu.
 */
package com.elnovio.pl.domain.persistence.core.effdate;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

@EntityInterface( InterfaceVisibility.DOMAIN )
public interface EffDatedContainerPublicMethods {
  entity.EffDatedBranch[] getBranchesUntyped();
}
