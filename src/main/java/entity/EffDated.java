package entity;

import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo;
import com.elnovio.pl.domain.persistence.core.effdate.EffDatedBasePublicMethods;
import com.elnovio.pl.domain.persistence.core.effdate.EffDatedPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import gw.entity.IColumnPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.entity.ITypekeyPropertyInfo;
import gw.internal.gosu.parser.ExtendedProperty;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;
import gw.pl.persistence.core.effdate.EffDatedVersionList;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;
import gw.pl.persistence.type.EntityTypeReference;

import java.util.Date;

import typekey.EffDatedChangeType;

@ExtendedType
@SimplePropertyProcessing
public interface EffDated extends EffDatedBase {

  EntityTypeReference<EffDated> TYPE = new EntityIntrinsicTypeReference<>("entity.EffDated");
  /**
   * Each name string matches the property name of its accessor, as ChangeType matches
   * getChangeType, so the two must be renamed together.
   */
  DynamicEntityPropertyInfoReference<ITypekeyPropertyInfo> CHANGETYPE_DYNPROP = new TypekeyDynPropertyInfo("ChangeType", "ChangeType");
  /**
   * The accessor docs make EffectiveDate the first day in effect and ExpirationDate the first day
   * out of effect. A version from D1 to D2 therefore covers D1 up to but not including D2, and the
   * next version begins on D2.
   */
  DynamicEntityPropertyInfoReference<IColumnPropertyInfo> EFFECTIVEDATE_DYNPROP = new ColumnDynPropertyInfo("EffectiveDate", "EffectiveDate");
  DynamicEntityPropertyInfoReference<IColumnPropertyInfo> EXPIRATIONDATE_DYNPROP = new ColumnDynPropertyInfo("ExpirationDate", "ExpirationDate");
  /**
   * These three reuse the instances held by the public-methods classes rather than building new
   * ones. This BASEDONID_DYNPROP hides the field of the same name in EffDatedBase; both read
   * EffDatedBasePublicMethods, so they agree.
   */
  DynamicEntityPropertyInfoReference<ILinkPropertyInfo> BASEDONID_DYNPROP = EffDatedBasePublicMethods.BASEDONID_DYNPROP;
  DynamicEntityPropertyInfoReference<ILinkPropertyInfo> BRANCHID_DYNPROP = EffDatedPublicMethods.BRANCHID_DYNPROP;
  DynamicEntityPropertyInfoReference<ILinkPropertyInfo> FIXEDID_DYNPROP = EffDatedPublicMethods.FIXEDID_DYNPROP;

  /**
   * The return type is KeyableBean, not EffDated, so callers must cast the copy. refresh below has
   * the same return type.
   */
  @Override
  KeyableBean copy();

  /**
   * The Untyped accessors return base types, so a caller needing the concrete entity must cast the
   * result.
   */
  EffDated getBasedOnUntyped();

  /**
   * Returns Integer, not int, so unboxing a null result throws NullPointerException.
   */
  @Override
  @OverridesAccessor
  Integer getBeanVersion();

  EffDatedBranch getBranchUntyped();

  /**
   *  Returns the change type for this branch.
   */
  @ExtendedProperty
  EffDatedChangeType getChangeType();

  void setChangeType(EffDatedChangeType value);

  @Override
  EffDatedKey getEffDatedKey();

  /**
   * Returns the first day on which this version begins to be effective.
   */
  @OverridesAccessor
  @ExtendedProperty
  Date getEffectiveDate();

  /**
   * Returns the first day on which this version ceases to be effective.
   */
  @OverridesAccessor
  @ExtendedProperty
  Date getExpirationDate();

  /**
   * Returns the fixed id that ties all the versions of this bean to each other.
   */
  Key getFixedId();

  /**
   * Per getFixedId's doc, the fixed id is what ties the versions of one bean together, so match
   * versions on that rather than on this key.
   */
  @Override
  @OverridesAccessor
  Key getID();

  /**
   * Looked up per link property; setLinkVersionList below writes the same link from an
   * EffDatedKey.
   */
  @Override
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
  @Override
  Date getSliceDate();

  /**
   * Returns a non-mutable snapshot of this bean at a given effective date.  The identity of the slice bean is the same as the
   * identity of the source bean, and the slice bean has the same effective dates as the source bean.  If slicedate is before
   * the first version of the source bean, then the first slice bean is returned.  If the date is after the last version,
   * then a dummy last slice bean that is NOT PART OF the link version list, is returned.
   */
  @Override
  EffDatedBase getSliceUntyped(Date p0);

  /**
   * Returns the unsliced bean associated with this branch
   * @return an unsliced bean
   */
  EffDated getUnslicedUntyped();

  /**
   * Untyped like the other accessors, so callers cast the list's contents to the concrete type.
   */
  @Override
  EffDatedVersionList getVersionListUntyped();

  /**
   * Indicates whether the editable bean is effective at the given time.
   */
  @Override
  boolean isEffective(Date effDate);

  /**
   * Answers whether the specified field on this bean was changed relative to its basedOn.  Value-types are compared by
   * their value members.  Null values are ignored; null is treated as indistinct from a non-specified value.  Key-valued
   * fields other than FixedId are never reported as changed.
   * @param fieldName The field to compare.
   */
  boolean isFieldChangedFromBasedOn(String fieldName);

  @Override
  boolean isNew();

  /**
   * Returns true if this branch has been promoted.
   */
  @Override
  boolean isPromoted();

  /**
   * Indicates whether this bean is sliced. Meaning that this is snapshot bean at a given effective date.
   */
  @Override
  boolean isSlice();

  @Override
  KeyableBean refresh();

  @Override
  void remove();

  /**
   * Sets a time for this branch at which the branch will become effective.
   */
  @OverridesAccessor
  void setEffectiveDate(Date date);

  /**
   * This routine starts the branch at the specified date and ends it at the specified end date.
   */
  void setEffectiveWindow(Date startDate, Date endDate);

  /**
   * Sets a time for this branch at which the branch will no longer be effective.
   */
  @OverridesAccessor
  void setExpirationDate(Date date);

  @Override
  void setLinkVersionList(ILinkPropertyInfo linkPropertyInfo, EffDatedKey key);

  /**
   * Sets publicid to new value.
   * @see #getPublicID()
   */
  @Override
  @OverridesAccessor
  void setPublicID(String newValue);

  /**
   * Creates a new branch on the bean at changeDate, setting "this" branch to be effective from changeDate to its past
   * expiration date, and returning the newly created branch as effective from changeDate to the end of time.
   * @param changeDate   Indicates the day on which this branch ceases to be effective and the new branch begins.
   */
  EffDated splitUntyped(Date changeDate);

  @Override
  void touch();
}
