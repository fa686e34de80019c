/*
 * Two static helpers for keyable beans. One marks every bean linked by foreign keys to a given
 * bean within its bundle as not persisting. The other copies non-null explicit database column
 * values from one bean to another, matching properties by name. The private constructor means the
 * class is used only through its static methods.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.system.bundle.BundleForeignKeyMap;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;

import java.util.Collections;

public class BeanUtil {
  private BeanUtil() {
  }

  public static void markBeanGraphAsNonpersistent(KeyableBean bean) {
    // The foreign-key map is built over the bean's whole bundle, and buildMap must run before
    // connected beans can be looked up.
    BundleForeignKeyMap bundleForeignKeyMap = new BundleForeignKeyMap(bean.getBundle());
    bundleForeignKeyMap.buildMap();
    KeyableBean[] connectedBeans = bundleForeignKeyMap.getAllConnectedBeans(Collections.emptySet(), bean);
    for (KeyableBean connectedBean : connectedBeans) {
      InternalMethods.asBeanInternal(connectedBean).markAsNotPersisting();
    }
  }

  /**
   * Copies the non-null database column properties from one bean to another.
   */
  public static void copyColumnProperties(final KeyableBean fromBean, final KeyableBean toBean) {
    // Only explicit database properties of the source type are iterated, so other properties are
    // never copied.
    for (final IEntityPropertyInfo fromProp : EntityUtil.getExplicitDatabaseProperties(fromBean.getIntrinsicType())) {
      if (fromProp.isReadable()) {
        Object fromValue = fromProp.getAccessor().getValue(fromBean);
        // Null source values are skipped, so the target keeps its existing value rather than being
        // cleared.
        if (fromValue != null) {
          IEntityPropertyInfo toProp = (IEntityPropertyInfo) toBean.getIntrinsicType().getTypeInfo_Entity().getProperty(fromProp.getName());
          // The target property is looked up by name, so beans of different types can be copied
          // where names match; a name that is missing, not an explicit database property or not
          // writable on the target is silently skipped.
          if (toProp != null && EntityUtil.isExplicitDatabaseProperty(toProp) && toProp.isWritable()) {
            toProp.getAccessor().setValue(toBean, fromValue);
          }
        }
      }
    }
  }
}
