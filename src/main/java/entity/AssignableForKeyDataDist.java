/*
 * Declares the persisted distribution record for one named assignable-for key. It holds mean and
 * median sizes, a non-null count, and per-size rows returned by getAssignableForKeySizeCntDDs. The
 * record joins a TableDataDist through setTableDataDist, the same owner type as ArrayDataDist.
 * Unlike ArrayDataDist, it declares no getter for the owner and no cached property reference
 * besides TYPE.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The AssignableForKeyDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface AssignableForKeyDataDist extends Editable, com.elnovio.pl.domain.database.impl.AssignableForKeyDataDistInternalMethods {
  EntityTypeReference<AssignableForKeyDataDist> TYPE = new EntityIntrinsicTypeReference<AssignableForKeyDataDist>("entity.AssignableForKeyDataDist");

  String getAssignableForKeyName();

  AssignableForKeySizeCntDD[] getAssignableForKeySizeCntDDs();

  void addToAssignableForKeySizeCntDDs(AssignableForKeySizeCntDD element);

  java.math.BigDecimal getMeanSize();

  java.math.BigDecimal getMedianSize();

  Integer getNumNonNull();

  void setAssignableForKeyName(String value);

  void setMeanSize(java.math.BigDecimal value);

  void setMedianSize(java.math.BigDecimal value);

  void setNumNonNull(Integer value);

  void setTableDataDist(TableDataDist value);
}
