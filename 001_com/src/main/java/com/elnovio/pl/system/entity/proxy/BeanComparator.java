package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.displayName.Entity;

import gw.entity.IEntityType;

import java.util.Comparator;

/**
 * Orders beans by the display-name entity of their common type. When that type has no display-name
 * entity, hash codes decide the order. Beans with no common type cannot be compared. One shared
 * INSTANCE is used.
 */
public class BeanComparator implements Comparator<Bean> {
  public static final BeanComparator INSTANCE = new BeanComparator();

  private BeanComparator() {
  }

  public int compare(Bean o1, Bean o2) {
    IEntityType commonType = BeanProxy.getCommonType(o1.getEntityIntrinsicType(), o2.getEntityIntrinsicType());
    if (commonType != null) {
      Entity entity = PLDependencies.getDisplayNamesLoader().getDisplayNames().getEntity(commonType);
      if (entity != null) {
        return entity.compareBeans(o1, o2);
      }
      // No display name entity is defined for the type, so fall back to the
      // hash codes of the beans.
      return Integer.compare(o1.hashCode(), o2.hashCode());
    } else {
      // Comparator allows ClassCastException for arguments that cannot be compared.
      throw new ClassCastException(o1.getEntityIntrinsicType() + " is not comparable with " +
              o2.getEntityIntrinsicType());
    }
  }
}
