package com.elnovio.pl.system.beansyncer;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * A column copy handler that does not remove existing values. The target is left untouched when:
 * <ul>
 * <li>The target type does not contain the same property (name) as the source type.</li>
 * <li>The source value is null</li>
 * </ul>
 * <b>This handler should NOT be used for copying arrays.</b>
 */
public class NonNullingColumnCopyHandler implements SyncHandler {

  public static final SyncHandler INSTANCE = new NonNullingColumnCopyHandler();

  private NonNullingColumnCopyHandler(){

  }


  public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property){
    // Reads through the source property's accessor and writes through the target's same-named
    // property.
    Object sourceValue = property.getAccessor().getValue(source);
    String propertyName = property.getName();
    // Verify that the target has a similar column (or at least the same column name)
    IQueryablePropertyInfo targetProperty = target.getIntrinsicType().getTypeInfo_Entity().getProperty(propertyName);
    // Null source values are skipped, so this handler can set but never clear a target value.
    if (targetProperty != null && sourceValue != null) {
      targetProperty.getAccessor().setValue(target, sourceValue);
    }
  }
}
