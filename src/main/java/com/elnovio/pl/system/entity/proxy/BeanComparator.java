/*
 * Orders beans of related entity types by the display-name entity registered for their common
 * type, falling back to hash codes when no entity is registered.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.displayName.Entity;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;

import java.util.Comparator;

public class BeanComparator implements Comparator<Bean> {
  public static final BeanComparator INSTANCE = new BeanComparator();

  private BeanComparator() {
  }

  /**
   * Comparison is supported only if the two beans' types have a common type; otherwise a
   * ClassCastException is thrown.
   */
  @SuppressWarnings({"ComparableImplementedButEqualsNotOverridden"})
  public int compare(Bean o1, Bean o2) {
    // A null common type means the two intrinsic types share no type, so they cannot be ordered
    // against each other.
    IEntityType commonType = BeanProxy.getCommonType(o1.getIntrinsicType(), o2.getIntrinsicType());
    if (commonType == null)
      throw new ClassCastException(o1.getIntrinsicType() + " is not comparable with " + o2.getIntrinsicType());

    // When the display-name loader has no entity for the common type, the hash code difference
    // decides the order instead.
    Entity entity=PLDependencies.getDisplayNamesLoader().getEntity(commonType);
    if (entity!=null) {
      return entity.compareBeans(o1, o2);
    }
    return o1.hashCode() - o2.hashCode();
  }
}
