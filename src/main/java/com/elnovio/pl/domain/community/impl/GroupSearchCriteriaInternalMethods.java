/*
 * Declares the internal entity methods that `GroupSearchCriteriaImpl` provides: `addCriteria`
 * restricts a group table, and `validate` gates `performSearch`.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.database.TableObject;

@EntityInterface( InterfaceVisibility.INTERNAL )
public interface GroupSearchCriteriaInternalMethods
{
  void addCriteria( TableObject table );
  boolean validate();
}
