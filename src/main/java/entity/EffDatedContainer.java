package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.persistence.core.RetireablePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import gw.entity.IColumnPropertyInfo;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * This interface is used for objects that have several branches, and which may be retired.
 */
@ExtendedType
@SimplePropertyProcessing
public interface EffDatedContainer extends Retireable {

  EntityTypeReference<EffDatedContainer> TYPE = new EntityIntrinsicTypeReference<>("entity.EffDatedContainer");
  /**
   * Taken from RetireablePublicMethods rather than built here, so it holds whatever instance that
   * class holds.
   */
  DynamicEntityPropertyInfoReference<IColumnPropertyInfo> RETIRED_DYNPROP = RetireablePublicMethods.RETIRED_DYNPROP;

  @Override
  KeyableBean copy();

  @Override
  @OverridesAccessor
  Integer getBeanVersion();

  /**
   * Elements are EffDatedBranch, the type EffDated.getBranchUntyped returns, so cast them for a
   * concrete branch type.
   */
  EffDatedBranch[] getBranchesUntyped();

  @Override
  @OverridesAccessor
  Key getID();

  /**
   * Holds the external reference for the table entity bean.  This may have a different unmutable value than the ID field.
   * @see Bean#getPublicID()
   */
  @Override
  @OverridesAccessor
  String getPublicID();

  @Override
  boolean isNew();

  /**
   * Boxed Boolean; unboxing a null result in a condition throws NullPointerException.
   */
  @Override
  Boolean isRetired();

  @Override
  KeyableBean refresh();

  @Override
  void remove();

  /**
   * Sets publicid to new value.
   * @see #getPublicID()
   */
  @Override
  @OverridesAccessor
  void setPublicID(String newValue);

  @Override
  void touch();
}
