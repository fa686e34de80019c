/*
 * Declares an editable entity that holds a start time and an end time, with a java.util.Date
 * getter and setter for each.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The TimedLoaderObject entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface TimedLoaderObject extends Editable {
  /**
   * TYPE refers to the entity by its qualified name string rather than by class literal, as every
   * entity type in this package does.
   */
  EntityTypeReference<TimedLoaderObject> TYPE = new EntityIntrinsicTypeReference<TimedLoaderObject>("entity.TimedLoaderObject");

  java.util.Date getEndTime();

  java.util.Date getStartTime();

  void setEndTime(java.util.Date value);

  void setStartTime(java.util.Date value);
}
