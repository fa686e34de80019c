/*
 * Declares the GenericGroupCountDataDist entity type: a GroupSize and a GroupSizeCount, each
 * readable and writable, plus a write-only link to a GenericGroupDataDist.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GenericGroupCountDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface GenericGroupCountDataDist extends Editable {
  EntityTypeReference<GenericGroupCountDataDist> TYPE = new EntityIntrinsicTypeReference<GenericGroupCountDataDist>("entity.GenericGroupCountDataDist");

  /**
   * The return type is boxed Integer, so null is a possible value; callers that unbox it to int
   * must check for null first.
   */
  Integer getGroupSize();

  Integer getGroupSizeCount();

  void setGenericGroupDataDist(GenericGroupDataDist value);

  void setGroupSize(Integer value);

  void setGroupSizeCount(Integer value);
}
