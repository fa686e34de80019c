/*
 * Describes an array field: its element entity, the foreign key from each element back to the
 * owner, and cascade, ownership and shape flags.
 */
package com.elnovio.pl.persistence.metadata;

public interface ArrayData extends FieldData, EventGenerating {
  EntityData getElementType();
  ForeignKeyColumnData getFkFromElementToThis();
  boolean isCascadeDelete();
  boolean isOwned();
  boolean isEdgeFKArray();
  boolean isOneToOneArray();
}
