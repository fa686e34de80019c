/*
 * Declares an entity contract, built on EffDatedBase and Retireable, for a branch with a period
 * window, model number and date, based-on state and lock status. It offers dynamic property
 * references by column name for those values, and accessors that return slices and version lists
 * typed only as the base types. Callers that need a concrete type cast the results.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The EffDatedBranch entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface EffDatedBranch extends EffDatedBase, Retireable {
  EntityTypeReference<EffDatedBranch> TYPE = new EntityIntrinsicTypeReference<EffDatedBranch>("entity.EffDatedBranch");
  /**
   * Built from one name, while the link references in Editable also take a key column name.
   */
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> BASEDONID_DYNPROP = new com.elnovio.commons.metadata.types.LinkDynPropertyInfo("BasedOnID");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CANCELLATIONDATE_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("CancellationDate");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EDIT_EFFECTIVEDATE_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("EditEffectiveDate");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LOCKED_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Locked");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MODELDATE_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("ModelDate");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MODELNUMBER_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("ModelNumber");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MOST_RECENT_MODEL_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("MostRecentModel");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PERIODID_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("PeriodId");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PERIOD_END_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("PeriodEnd");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PERIOD_START_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("PeriodStart");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PREEMPTED_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Preempted");
  /**
   * TEMPORARYBRANCH_DYNPROP and TEMPORARY_BRANCH_DYNPROP are built from the same column name
   * "TemporaryBranch".
   */
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TEMPORARYBRANCH_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("TemporaryBranch");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TEMPORARY_BRANCH_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("TemporaryBranch");

  java.util.Date getCancellationDate();

  java.util.Date getEditEffectiveDate();

  com.elnovio.commons.entity.effdate.EffDatedErrorMessageFactory getErrorMessageFactory();

  java.util.Date getModelDate();

  Integer getModelNumber();

  java.util.Date getPeriodEnd();

  gw.pl.persistence.core.Key getPeriodId();

  java.util.Date getPeriodStart();

  /**
   * Returns the slice at the given date typed only as EffDatedBase, so callers cast to the
   * concrete entity they expect.
   */
  EffDatedBase getSliceUntyped(java.util.Date value);

  gw.pl.persistence.core.effdate.EffDatedVersionList getVersionListUntyped();

  boolean isCanceled();

  boolean isEffective(java.util.Date value);

  boolean isLocked();

  boolean isMostRecentModel();

  boolean isNewPeriod();

  boolean isNewSubmission();

  boolean isPromoted();

  boolean isSlice();

  /**
   * Takes a boxed Boolean, so null is a legal argument, unlike the primitive flags above.
   */
  void setAllowGapsBefore(Boolean value);

  void setBasedOnDate(java.util.Date value);

  void setBasedOnId(gw.pl.persistence.core.Key value);

  void setEditEffectiveDate(java.util.Date value);

  /**
   * Start and end are set together in one call rather than through separate setters.
   */
  void setPeriodWindow(java.util.Date newStart, java.util.Date newEnd);

  java.util.Date getBasedOnDate();

  /**
   * Returns a boxed Boolean that may be null; using it directly in a condition would unbox it and
   * throw NullPointerException.
   */
  Boolean isAllowGapsBefore();
}
