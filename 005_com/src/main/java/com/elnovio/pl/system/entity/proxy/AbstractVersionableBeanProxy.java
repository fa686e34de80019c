package com.elnovio.pl.system.entity.proxy;

import com.elnovio.pl.domain.persistence.core.VersionablePublicMethods;
import com.elnovio.pl.domain.persistence.core.impl.VersionableInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Versionable;

import gw.entity.IEntityType;
import gw.pl.util.StaticInt;

/**
 * Proxy for versionable beans: reads the bean version from the row and computes the next one from
 * the original, not the current, value.
 */
public class AbstractVersionableBeanProxy extends AbstractKeyableBeanProxy
    implements VersionablePublicMethods, VersionableInternal {

  public AbstractVersionableBeanProxy(Versionable owner) {
    super(owner);
  }

  protected Versionable getOwner() {
    return (Versionable) super.getOwner();
  }

  public Integer getBeanVersion() {
    return (Integer) getDataObject().getColumnValue(Versionable.BEANVERSION_DYNPROP
        .get(getIntrinsicType()));
  }


  /**
   * Guarantees that the bean version will change.
   *
   * @see VersionablePublicMethods#touch()
   */
  public void touch() {
    // The next version is derived from the original value, so touching twice before commit sets
    // the same version both times.
    InternalMethods.asVersionableInternal(getOwner()).setBeanVersion(calculateNextVersion());
  }

  /**
   * Calculates the next value for the bean version.  Usually this is just the previous value
   * incremented, but if the bean has not yet been persisted, then just set to 0.
   *
   * @return the next Bean version
   */
  public Integer calculateNextVersion() {
     Integer originalBeanVersion = (Integer) getOriginalValue(Versionable.BEANVERSION_DYNPROP
        .get(getIntrinsicType()));
    // A never-persisted bean has no original version and starts at 0. Otherwise, for example,
    // original 4 becomes 5.
    return originalBeanVersion == null ? StaticInt.get(0) : StaticInt.inc(originalBeanVersion);
  }


  protected void resetFieldsOnClone(EntityRow row) {
    super.resetFieldsOnClone(row);
    IEntityType type = getIntrinsicType();
    // Cleared so the clone does not carry the source row's version.
    row.setColumnValue(Versionable.BEANVERSION_DYNPROP.get(type), null);
  }

}
