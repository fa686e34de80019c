package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.persistence.core.effdate.EffDatedBasePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import gw.entity.ILinkPropertyInfo;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;
import gw.pl.persistence.core.effdate.EffDatedVersionList;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;
import gw.pl.persistence.type.EntityTypeReference;

import java.util.Date;

/**
 * @see EffDated
 */
@ExtendedType
@SimplePropertyProcessing
public interface EffDatedBase extends Editable, Extractable, FrozenSetMember {
  /**
   * Built from the entity name string, so it must change along with any rename of this entity.
   */
  EntityTypeReference<EffDatedBase> TYPE = new EntityIntrinsicTypeReference<>("entity.EffDatedBase");
  /**
   * Same source as EffDated.BASEDONID_DYNPROP, which hides this field; both must keep reading that
   * one source.
   */
  DynamicEntityPropertyInfoReference<ILinkPropertyInfo> BASEDONID_DYNPROP = EffDatedBasePublicMethods.BASEDONID_DYNPROP;

  /**
   * The return type is KeyableBean, so copied and refreshed beans need a cast back to their entity
   * type.
   */
  @Override
  KeyableBean copy();

  /**
   * Boxed Integer; unboxing a null result throws NullPointerException.
   */
  @Override
  @OverridesAccessor
  Integer getBeanVersion();

  EffDatedKey getEffDatedKey();

  @Override
  @OverridesAccessor
  Key getID();

  /**
   * Read per link property and written by setLinkVersionList from an EffDatedKey.
   */
  EffDatedVersionList getLinkVersionList(ILinkPropertyInfo linkPropertyInfo);

  /**
   * Holds the external reference for the table entity bean.  This may have a different unmutable value than the ID field.
   * @see Bean#getPublicID()
   */
  @Override
  @OverridesAccessor
  String getPublicID();

  /**
   * Returns the effective date of this slice, returns null if this bean is not a slice.
   */
  Date getSliceDate();

  /**
   * Returns a non-mutable snapshot of this bean at a given effective date.  The identity of the slice bean is the same as the
   * identity of the source bean, and the slice bean has the same effective dates as the source bean.  If slicedate is before
   * the first version of the source bean, then the first slice bean is returned.  If the date is after the last version,
   * then a dummy last slice bean that is NOT PART OF the link version list, is returned.
   */
  EffDatedBase getSliceUntyped(Date p0);

  EffDatedVersionList getVersionListUntyped();

  /**
   * Indicates whether the editable bean is effective at the given time.
   */
  boolean isEffective(Date effDate);

  @Override
  boolean isNew();

  /**
   * Returns true if this branch has been promoted.
   */
  boolean isPromoted();

  /**
   * Indicates whether this bean is sliced. Meaning that this is snapshot bean at a given effective date.
   */
  boolean isSlice();

  @Override
  KeyableBean refresh();

  @Override
  void remove();

  void setLinkVersionList(ILinkPropertyInfo linkPropertyInfo, EffDatedKey key);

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
