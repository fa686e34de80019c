/*
 * Post-processor that appends the bookkeeping fields of effective-dated branch entities. It adds
 * two foreign keys, BasedOnValue and Period, that both target the entity's own name, and fifteen
 * scalar columns covering status flags, period bounds, dates, model numbering and two index
 * columns. All seventeen fields are InternalOnly, marked to be ignored for events, and copy the
 * entity's customer-extension flag. processEntityData adds the fields in the order written, one
 * addField call each. The public constants hold the property and column names used.
 */
package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

/**
 * Adds the fields that all effective-dated branch types get.
 */
public class EffDatedBranchTypePostProcessor implements EntityTypePostProcessor {
  /**
   * Only the two foreign keys have column-name constants, BasedOnID and PeriodID; the scalar
   * fields set a property name only.
   */
  public static final String BASEDONVALUE_PROPNAME = "BasedOnValue";
  public static final String BASEDONVALUE_COLNAME = "BasedOnID";
  public static final String PERIOD_PROPNAME = "Period";
  public static final String PERIOD_COLNAME = "PeriodID";
  public static final String LOCKED_PROPNAME = "Locked";
  public static final String TEMPORARY_BRANCH_PROPNAME = "TemporaryBranch";
  public static final String FUTURE_PERIODS_PROPNAME = "FuturePeriods";
  public static final String PREEMPTED_PROPNAME = "Preempted";
  public static final String PERIOD_START_PROPNAME = "PeriodStart";
  public static final String PERIOD_END_PROPNAME = "PeriodEnd";
  public static final String ALLOW_GAPS_BEFORE_PROPNAME = "AllowGapsBefore";
  public static final String CANCELLATION_DATE_PROPNAME = "CancellationDate";
  public static final String BASED_ON_DATE_PROPNAME = "BasedOnDate";
  public static final String EDIT_EFFECTIVE_DATE_PROPNAME = "EditEffectiveDate";
  public static final String MODEL_NUMBER_PROPNAME = "ModelNumber";
  public static final String MODEL_DATE_PROPNAME = "ModelDate";
  public static final String MODEL_NUMBER_INDEX_PROPNAME = "ModelNumberIndex";
  public static final String MOST_RECENT_MODEL_PROPNAME = "MostRecentModel";
  public static final String MOST_RECENT_MODEL_INDEX_PROPNAME = "MostRecentModelIndex";

  /**
   * Constructs the fields/columns representing the expected fields for
   * effective-dated branch types, and adds them to the entity data object
   *
   * @param entityData      metadata object for this entity
   * @param owningService   metadata service that is constructing this entity
   */
  public void processEntityData(BaseEntityDataImpl entityData, WritableMetadataService owningService) {
    // Read once and copied onto each of the seventeen fields, so every generated field carries the
    // entity's customer-extension flag.
    boolean customerExtension = entityData.isCustomerExtension();

    // 'BasedOnValue'
    ForeignKeyColumnDataImpl basedOn = new ForeignKeyColumnDataImpl(owningService);
    basedOn.setCustomerExtension(customerExtension);
    basedOn.setName(BASEDONVALUE_PROPNAME);
    basedOn.setColumnName(BASEDONVALUE_COLNAME);
    basedOn.setDescription("Link to the row on which this row is based; or null if new to branch");
    // The target is the entity's own name, making this a link from one row to another row of the
    // same entity; the name must already be set on entityData when this runs, because it is copied
    // here.
    basedOn.setTargetEntityName(entityData.getName());
    // Both accessors are set to doesNotExist, as they are for Period, whereas the scalar fields
    // use hidden or keep the default.
    basedOn.setSetterScriptability(ScriptabilityLevel.doesNotExist);
    basedOn.setGetterScriptability(ScriptabilityLevel.doesNotExist);
    basedOn.setIgnoreForEvents(true);
    // BasedOnValue is the only field in this method that calls setNonEffDated(true).
    basedOn.setNonEffDated(true);
    // Nullable because, as its description states, a row new to the branch has no row it is based
    // on.
    basedOn.setNullable(true);
    basedOn.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    entityData.addField(basedOn);

    // 'Period'
    ForeignKeyColumnDataImpl period = new ForeignKeyColumnDataImpl(owningService);
    period.setCustomerExtension(customerExtension);
    period.setName(PERIOD_PROPNAME);
    period.setColumnName(PERIOD_COLNAME);
    period.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    period.setGetterScriptability(ScriptabilityLevel.doesNotExist);
    period.setSetterScriptability(ScriptabilityLevel.doesNotExist);
    period.setIgnoreForEvents(true);
    // Non-nullable, so every row must point to a period row. Like BasedOnValue it targets the
    // entity's own name, and per its description, branches that share this value belong to the
    // same period.
    period.setNullable(false);
    period.setDescription("Branches with the same PeriodID are in the same period");
    period.setTargetEntityName(entityData.getName());
    entityData.addField(period);

    // 'Locked'
    ScalarColumnDataImpl locked = new ScalarColumnDataImpl();
    locked.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    locked.setCustomerExtension(customerExtension);
    locked.setName(LOCKED_PROPNAME);
    locked.setDescription("True if this row has been locked (cannot be edited)");
    // Locked turns off both exportable and loadable; the other scalars set these two flags one
    // field at a time rather than uniformly.
    locked.setExportable(false);
    locked.setNullable(false);
    locked.setSetterScriptability(ScriptabilityLevel.hidden);
    locked.setLoadable(false);
    locked.setIgnoreForEvents(true);
    // The boolean fields here, Locked, TemporaryBranch, FuturePeriods, Preempted, AllowGapsBefore
    // and MostRecentModel, all use the "bit" data type name and are non-nullable.
    locked.setDataTypeName("bit");
    entityData.addField(locked);

    // 'TemporaryBranch'
    ScalarColumnDataImpl temporaryBranch = new ScalarColumnDataImpl();
    temporaryBranch.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    temporaryBranch.setCustomerExtension(customerExtension);
    temporaryBranch.setDescription("True if this row has committed (if false branch is temporary)");
    // The getter is hidden as well as the setter, which is also done for AllowGapsBefore,
    // BasedOnDate and both index fields.
    temporaryBranch.setGetterScriptability(ScriptabilityLevel.hidden);
    temporaryBranch.setIgnoreForEvents(true);
    // TemporaryBranch is the only field here explicitly set loadable; every other setLoadable call
    // in this method passes false.
    temporaryBranch.setLoadable(true);
    temporaryBranch.setName(TEMPORARY_BRANCH_PROPNAME);
    temporaryBranch.setNullable(false);
    temporaryBranch.setSetterScriptability(ScriptabilityLevel.hidden);
    temporaryBranch.setDataTypeName("bit");
    entityData.addField(temporaryBranch);

    // 'FuturePeriods'
    ScalarColumnDataImpl futurePeriods = new ScalarColumnDataImpl();
    futurePeriods.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    futurePeriods.setCustomerExtension(customerExtension);
    futurePeriods.setDescription("True if when bound this branch had future bound periods");
    futurePeriods.setExportable(false);
    futurePeriods.setIgnoreForEvents(true);
    futurePeriods.setLoadable(false);
    futurePeriods.setName(FUTURE_PERIODS_PROPNAME);
    futurePeriods.setNullable(false);
    futurePeriods.setSetterScriptability(ScriptabilityLevel.hidden);
    futurePeriods.setDataTypeName("bit");
    entityData.addField(futurePeriods);

    // 'Preempted'
    ScalarColumnDataImpl preempted = new ScalarColumnDataImpl();
    preempted.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    preempted.setCustomerExtension(customerExtension);
    preempted.setDescription("True if when bound this branch has been preempted");
    preempted.setExportable(false);
    preempted.setIgnoreForEvents(true);
    preempted.setLoadable(false);
    preempted.setName(PREEMPTED_PROPNAME);
    preempted.setNullable(false);
    preempted.setSetterScriptability(ScriptabilityLevel.hidden);
    preempted.setDataTypeName("bit");
    entityData.addField(preempted);

    // 'PeriodStart'
    ScalarColumnDataImpl periodStart = new ScalarColumnDataImpl();
    periodStart.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    periodStart.setCustomerExtension(customerExtension);
    // Histograms are requested only on PeriodStart, PeriodEnd, CancellationDate,
    // EditEffectiveDate, ModelNumber and MostRecentModel.
    periodStart.setCreateHistogram(true);
    periodStart.setDescription("Lower bound of all effective dates of this root");
    periodStart.setExportable(false);
    periodStart.setIgnoreForEvents(true);
    periodStart.setName(PERIOD_START_PROPNAME);
    // PeriodStart sets no scriptability and no loadable flag, so it keeps the column defaults for
    // those, as PeriodEnd and EditEffectiveDate also do.
    periodStart.setNullable(false);
    periodStart.setDataTypeName("datetime");
    entityData.addField(periodStart);

    // 'PeriodEnd'
    ScalarColumnDataImpl periodEnd = new ScalarColumnDataImpl();
    periodEnd.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    periodEnd.setCustomerExtension(customerExtension);
    periodEnd.setCreateHistogram(true);
    periodEnd.setDescription("Upper bound of all expiration dates of this root");
    periodEnd.setExportable(false);
    periodEnd.setIgnoreForEvents(true);
    periodEnd.setName(PERIOD_END_PROPNAME);
    // Both period bounds are non-nullable datetimes, so each row must carry a lower and an upper
    // bound.
    periodEnd.setNullable(false);
    periodEnd.setDataTypeName("datetime");
    entityData.addField(periodEnd);

    // 'AllowGapsBefore'
    ScalarColumnDataImpl allowGapsBefore = new ScalarColumnDataImpl();
    allowGapsBefore.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    allowGapsBefore.setCustomerExtension(customerExtension);
    allowGapsBefore.setDescription("True if a gap is allowed between this period and its previous period (if one exists)");
    allowGapsBefore.setExportable(false);
    allowGapsBefore.setGetterScriptability(ScriptabilityLevel.hidden);
    allowGapsBefore.setIgnoreForEvents(true);
    allowGapsBefore.setLoadable(false);
    allowGapsBefore.setName(ALLOW_GAPS_BEFORE_PROPNAME);
    allowGapsBefore.setNullable(false);
    allowGapsBefore.setSetterScriptability(ScriptabilityLevel.hidden);
    allowGapsBefore.setDataTypeName("bit");
    entityData.addField(allowGapsBefore);

    // 'CancellationDate'
    ScalarColumnDataImpl cancellationDate = new ScalarColumnDataImpl();
    cancellationDate.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    cancellationDate.setCustomerExtension(customerExtension);
    cancellationDate.setCreateHistogram(true);
    cancellationDate.setDescription("Date this period was canceled, or null if still active");
    cancellationDate.setExportable(false);
    cancellationDate.setIgnoreForEvents(true);
    cancellationDate.setLoadable(false);
    cancellationDate.setName(CANCELLATION_DATE_PROPNAME);
    // Nullable; as its description states, null means the period is still active.
    cancellationDate.setNullable(true);
    cancellationDate.setSetterScriptability(ScriptabilityLevel.hidden);
    cancellationDate.setDataTypeName("datetime");
    entityData.addField(cancellationDate);

    // 'BasedOnDate'
    ScalarColumnDataImpl basedOnDate = new ScalarColumnDataImpl();
    basedOnDate.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    basedOnDate.setCustomerExtension(customerExtension);
    basedOnDate.setDescription("If this is a renewal, date it was based on");
    basedOnDate.setExportable(false);
    basedOnDate.setGetterScriptability(ScriptabilityLevel.hidden);
    basedOnDate.setIgnoreForEvents(true);
    basedOnDate.setLoadable(false);
    basedOnDate.setName(BASED_ON_DATE_PROPNAME);
    // Nullable, since per its description only a renewal has a based-on date.
    basedOnDate.setNullable(true);
    basedOnDate.setSetterScriptability(ScriptabilityLevel.hidden);
    basedOnDate.setDataTypeName("datetime");
    entityData.addField(basedOnDate);

    // 'EditEffectiveDate'
    ScalarColumnDataImpl editEffDate = new ScalarColumnDataImpl();
    editEffDate.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    editEffDate.setCustomerExtension(customerExtension);
    editEffDate.setCreateHistogram(true);
    editEffDate.setDescription("Dates edits are effective");
    editEffDate.setExportable(false);
    editEffDate.setIgnoreForEvents(true);
    editEffDate.setName(EDIT_EFFECTIVE_DATE_PROPNAME);
    // Non-nullable, and one of three fields here that leave scriptability and loadability at their
    // defaults.
    editEffDate.setNullable(false);
    editEffDate.setDataTypeName("datetime");
    entityData.addField(editEffDate);

    // 'ModelNumber'
    ScalarColumnDataImpl modelNumber = new ScalarColumnDataImpl();
    modelNumber.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    modelNumber.setCustomerExtension(customerExtension);
    modelNumber.setCreateHistogram(true);
    modelNumber.setDescription("Modelnumber.");
    modelNumber.setExportable(false);
    modelNumber.setIgnoreForEvents(true);
    modelNumber.setName(MODEL_NUMBER_PROPNAME);
    // ModelNumber is the only "integer" field and is nullable, so a branch may lack a model
    // number; ModelDate below is nullable too.
    modelNumber.setNullable(true);
    modelNumber.setSetterScriptability(ScriptabilityLevel.hidden);
    modelNumber.setDataTypeName("integer");
    entityData.addField(modelNumber);

    // 'ModelDate'
    ScalarColumnDataImpl modelDate = new ScalarColumnDataImpl();
    modelDate.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    modelDate.setCustomerExtension(customerExtension);
    modelDate.setDescription("Date corresponding to the model number");
    modelDate.setExportable(false);
    modelDate.setIgnoreForEvents(true);
    modelDate.setLoadable(false);
    modelDate.setName(MODEL_DATE_PROPNAME);
    modelDate.setNullable(true);
    modelDate.setSetterScriptability(ScriptabilityLevel.hidden);
    modelDate.setDataTypeName("datetime");
    entityData.addField(modelDate);

    // 'ModelNumberIndex'
    ScalarColumnDataImpl modelNumIndex = new ScalarColumnDataImpl();
    modelNumIndex.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    modelNumIndex.setCustomerExtension(customerExtension);
    // The two index fields share the same description: a non-null unique index used together with
    // PeriodId.
    modelNumIndex.setDescription("Used as non-null unique index with PeriodId.");
    modelNumIndex.setExportable(false);
    modelNumIndex.setGetterScriptability(ScriptabilityLevel.hidden);
    modelNumIndex.setIgnoreForEvents(true);
    modelNumIndex.setName(MODEL_NUMBER_INDEX_PROPNAME);
    // Both index fields are non-nullable "publicid" columns, matching their described use as a
    // non-null index, and both hide getter and setter.
    modelNumIndex.setNullable(false);
    modelNumIndex.setSetterScriptability(ScriptabilityLevel.hidden);
    modelNumIndex.setDataTypeName("publicid");
    entityData.addField(modelNumIndex);

    // 'MostRecentModel'
    ScalarColumnDataImpl mostRecentModel = new ScalarColumnDataImpl();
    mostRecentModel.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    mostRecentModel.setCustomerExtension(customerExtension);
    mostRecentModel.setCreateHistogram(true);
    mostRecentModel.setDescription("True if this branch is the most recent model (has the highest model number)");
    mostRecentModel.setExportable(false);
    mostRecentModel.setIgnoreForEvents(true);
    mostRecentModel.setName(MOST_RECENT_MODEL_PROPNAME);
    // Non-nullable bit that, per its description, marks the branch with the highest model number;
    // this method only declares the column and computes nothing.
    mostRecentModel.setNullable(false);
    mostRecentModel.setSetterScriptability(ScriptabilityLevel.hidden);
    mostRecentModel.setDataTypeName("bit");
    entityData.addField(mostRecentModel);

    // 'MostRecentModelIndex'
    ScalarColumnDataImpl mostRecentModelIdx = new ScalarColumnDataImpl();
    mostRecentModelIdx.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    mostRecentModelIdx.setCustomerExtension(customerExtension);
    mostRecentModelIdx.setDescription("Used as non-null unique index with PeriodId.");
    mostRecentModelIdx.setExportable(false);
    mostRecentModelIdx.setGetterScriptability(ScriptabilityLevel.hidden);
    mostRecentModelIdx.setIgnoreForEvents(true);
    mostRecentModelIdx.setName(MOST_RECENT_MODEL_INDEX_PROPNAME);
    mostRecentModelIdx.setNullable(false);
    mostRecentModelIdx.setSetterScriptability(ScriptabilityLevel.hidden);
    mostRecentModelIdx.setDataTypeName("publicid");
    entityData.addField(mostRecentModelIdx);
  }
}
