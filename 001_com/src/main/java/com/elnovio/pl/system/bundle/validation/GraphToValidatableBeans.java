package com.elnovio.pl.system.bundle.validation;

import com.elnovio.commons.entity.KeyableBean;

import java.util.Set;

/**
 * A <code>GraphToValidatableBeans</code> is an object that given a change to a bean in a bundle
 * can "transitively" find the "top-level" beans which need to be validated as a result.
 */
public interface GraphToValidatableBeans {

  /**
   * @param removedBean The edited bean in the current bundle
   * @return Set of KeyValues representing that additional beans that need to be validated
   */
  public Set getTopLevelObjectIdsReferringToRemovedBean(KeyableBean removedBean);

  /**
   * @param updatedBean The edited bean in the current bundle
   * @return Set of KeyValues representing that additional beans that need to be validated
   */
  public Set getTopLevelObjectIdsReferringToUpdatedBean(KeyableBean updatedBean);

  /**
   * @param insertedBean The edited bean in the current bundle
   * @return Set of KeyValues representing that additional beans that need to be validated
   */
  public Set getTopLevelObjectIdsReferringToInsertedBean(KeyableBean insertedBean);

}
