/*
 * Declares the internal hooks that a user search criteria provides: adding its conditions to a
 * User table, adding configured search criteria, extending group-user searches, and validating.
 * UserSearchCriteriaImpl implements them.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;

/**
 * API for UserSearchCriteria internal methods
 */
@EntityInterface( InterfaceVisibility.INTERNAL )
public interface UserSearchCriteriaInternalMethods
{
  public void addCriteria( TableObject userTable );
  public void addSearchConfigCriteria( TableObject userTableObject );
  public void addExtendedGroupUserFinderSearchCriteria( Query query, TableObject tableObject );
  public boolean validate();
}
