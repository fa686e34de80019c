/*
 * Maps an inserted, updated or removed bean to the set of IDs of the top-level objects that refer
 * to it.
 */
package com.elnovio.pl.system.bundle.validation;

import entity.KeyableBean;

import java.util.Set;

public interface GraphToValidatableBeans {

  public Set getTopLevelObjectIdsReferringToRemovedBean(KeyableBean removedBean);

  public Set getTopLevelObjectIdsReferringToInsertedBean(KeyableBean insertedBean);

  public Set getTopLevelObjectIdsReferringToUpdatedBean(KeyableBean updatedBean);
}
