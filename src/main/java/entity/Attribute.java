/*
 * Declares an entity with Name and Type columns, given here only as cached property references; no
 * accessors of its own are declared.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Attribute entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Attribute extends Retireable, com.elnovio.pl.domain.community.AttributePublicMethods {
  EntityTypeReference<Attribute> TYPE = new EntityIntrinsicTypeReference<Attribute>("entity.Attribute");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  /**
   * TYPE_PROP names the entity's Type column. It is separate from TYPE, which is the handle for
   * the entity itself.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Type");
}
