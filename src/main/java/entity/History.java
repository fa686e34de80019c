/*
 * Declares a history record entity that exposes when an event happened and its kind, both as a
 * HistoryType typekey and as a CustomHistoryType typekey. Each of the three values has a property
 * reference built from TYPE.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The History entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface History extends Editable {
  EntityTypeReference<History> TYPE = new EntityIntrinsicTypeReference<History>("entity.History");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> CUSTOMTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "CustomType");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EVENTTIMESTAMP_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EventTimestamp");
  /**
   * TYPE_PROP names the entity's property called Type; it is distinct from TYPE, the entity type
   * reference it is built from.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> TYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Type");

  typekey.CustomHistoryType getCustomType();

  java.util.Date getEventTimestamp();

  typekey.HistoryType getType();
}
