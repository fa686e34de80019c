package com.elnovio.pl.system.beansyncer;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * This class should be used to sync a foreign key reference when the types of the objects are compatible
 * (i.e., Identical or Similar). This handler will deep-copy the target of the foreign key reference.
 * <b>This implementation can be expensive.</b>
 */
public class ForeignKeyCopyHandler implements SyncHandler {

  public static final SyncHandler INSTANCE = new ForeignKeyCopyHandler();

  private ForeignKeyCopyHandler(){}

  public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property){
    String propertyName = property.getName();
    // Verify that the target has a similar column (or at least the same column name)
    IQueryablePropertyInfo targetProperty = target.getIntrinsicType().getTypeInfo_Entity().getProperty(propertyName);
    // With no same-named target property, the target is left unchanged.
    if (targetProperty != null) {
      KeyableBean sourceValue = (KeyableBean) source.getFieldValue(property);
      // A null source clears the reference. Otherwise the existing target referent, if any, is
      // synced in place, or a new bean is created.
      KeyableBean newValue = sourceValue == null ? null : (KeyableBean) beanSyncer.sync((Bean) target.getFieldValue(property), sourceValue);
      // Writes through the source property's accessor, not targetProperty's.
      property.getAccessor().setValue(target, newValue);
    }
  }

}
