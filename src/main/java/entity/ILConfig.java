/*
 * Declares the ILConfig entity's type reference, its Singleton property reference and accessors,
 * and an Enabled flag read and written as a primitive boolean.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ILConfig entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ILConfig extends Editable {
  EntityTypeReference<ILConfig> TYPE = new EntityIntrinsicTypeReference<ILConfig>("entity.ILConfig");
  /**
   * Interface fields are implicitly static and final. Singleton is the only property with a
   * reference here.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SINGLETON_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Singleton");

  Boolean getSingleton();

  void setSingleton(Boolean value);

  boolean isEnabled();

  void setEnabled(boolean value);
}
