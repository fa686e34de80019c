/*
 * Adds bean-version handling on top of the keyable proxy. It reads the owner's version column from
 * the data object and writes the next version back through the owner's internal interface on
 * touch. When a row is cloned, it clears the version.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.pl.domain.persistence.core.VersionablePublicMethods;
import com.elnovio.pl.domain.persistence.core.impl.VersionableInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Versionable;

import gw.entity.IEntityType;

public class AbstractVersionableBeanProxy extends AbstractKeyableBeanProxy
    implements VersionablePublicMethods, VersionableInternal {
  /**
   * Creates an AbstractVersionableBeanProxy for a bean.
   *
   * @param owner bean to own this proxy
   */
  public AbstractVersionableBeanProxy( Versionable owner ) {
    super( owner );
  }

  @Override
  protected Versionable getOwner() {
    return (Versionable)super.getOwner();
  }

  @Override
  public Integer getBeanVersion() {
    return (Integer)getDataObject().getColumnValue(
        Versionable.BEANVERSION_DYNPROP.get( getIntrinsicType() ) );
  }

  @Override
  public void touch() {
    InternalMethods.asVersionableInternal( getOwner() ).setBeanVersion( calculateNextVersion() );
  }

  @Override
  public Integer calculateNextVersion() {
    Integer originalBeanVersion = (Integer)getOriginalValue(
        Versionable.BEANVERSION_DYNPROP.get( getIntrinsicType() ) );
    // The next version comes from the original value, not the current one, so repeated touches
    // before a write all set the same number. A null original gives 0, and an original of 4 gives
    // 5.
    return originalBeanVersion == null ? 0 : originalBeanVersion + 1;
  }

  @Override
  protected void resetFieldsOnClone( EntityRow row ) {
    super.resetFieldsOnClone( row );
    // Reset the BeanVersion default to null
    IEntityType type = getIntrinsicType();
    row.setColumnValue( Versionable.BEANVERSION_DYNPROP.get( type ), null );
  }

}
