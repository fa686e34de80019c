/*
 * Declares the contract for beans that carry an integer BeanVersion: a type reference, a property
 * info naming the BeanVersion column, its getter and setter, and touch().
 */
package entity;

import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.entity.IColumnPropertyInfo;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * An entity with a bean version, which guards against conflicting updates.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Versionable extends KeyableBean {
  /**
   * Type reference resolved by the name entity.Versionable.
   */
  EntityTypeReference<Versionable> TYPE = new EntityIntrinsicTypeReference<Versionable>("entity.Versionable");
  /**
   * Property info that takes only the property name, with no type reference.
   */
  DynamicEntityPropertyInfoReference<IColumnPropertyInfo> BEANVERSION_DYNPROP = new ColumnDynPropertyInfo("BeanVersion");

  /**
   * Boxed Integer, so callers that unbox it should allow for null.
   */
  Integer getBeanVersion();

  void setBeanVersion(Integer version);

  /**
   * Touches this bean.
   */
  void touch();

}
