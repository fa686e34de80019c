/*
 * Holds shared limits on name lengths and the fixed names of standard columns and properties, so
 * other metadata code can refer to them instead of repeating string literals. Every member is a
 * static final compile-time constant, so its value is copied into each class that uses it at
 * compile time. A change here takes effect in those classes only after they are recompiled.
 */
package com.elnovio.commons.metadata;

/**
 * Declared final with a private constructor, so it can be neither subclassed nor instantiated; it
 * only groups constants.
 */
public final class MetadataConstants {

  private MetadataConstants() {}

  /**
   * Upper bounds on the lengths of index, column, typelist, typecode and table names; this class
   * only declares them and does nothing to enforce them.
   */
  public static final int MAX_INDEX_NAME_LENGTH = 18;
  public static final int MAX_COLUMN_NAME_LENGTH = 30;
  public static final int MAX_TYPELIST_NAME_LENGTH = 25;
  public static final int MAX_TYPECODE_LENGTH = 50;
  public static final int MAX_TABLE_NAME_LENGTH = 30;


  /**
   * These names are in mixed case exactly as written, so code that compares them with equals must
   * use the same case.
   */
  public static final String ID_COLNAME = "ID";
  public static final String PUBLIC_ID_COLNAME = "PublicID";
  public static final String SUBTYPE_COLNAME = "Subtype";
  public static final String BEAN_VERSION_COLNAME = "BeanVersion";

  public static final String LOCKING_COLUMN_COLNAME = "LockingColumn";

  public static final String CREATE_TIME_COLNAME = "CreateTime";
  public static final String UPDATE_TIME_COLNAME = "UpdateTime";
  public static final String CREATE_USER_ID_COLNAME = "CreateUserID";
  public static final String UPDATE_USER_ID_COLNAME = "UpdateUserID";

  /**
   * Several names come as a COLNAME and PROPNAME pair whose strings differ, for example Retired
   * against RetiredValue, so a column name cannot be used where the property name is expected.
   */
  public static final String RETIRED_COLNAME = "Retired";
  public static final String RETIRED_PROPNAME = "RetiredValue";

  public static final String IMMUTABLE_FLAG_COLNAME = "Immutable";

  public static final String APPROVAL_DATE_COLNAME = "ApprovalDate";
  public static final String APPROVAL_STATUS_COLNAME =
      "ApprovalStatus";
  public static final String REQUESTING_USER_ID_COLNAME =
      "RequestingUserID";

public static final String BASEDONID_COLNAME = "BasedOnID";
  public static final String BASEDONID_PROPNAME = "BasedOnValue";

  public static final String PERIODID_COLNAME = "PeriodID";
  public static final String PERIOD_START_COLNAME = "PeriodStart";
  public static final String BASEDON_DATE = "BasedOnDate";
  public static final String PERIOD_END_COLNAME = "PeriodEnd";
  public static final String CANCELLATIONDATE_COLNAME = "CancellationDate";
  public static final String ALLOW_GAPS_BEFORE_COLNAME = "AllowGapsBefore";
  public static final String EDIT_EFFECTIVEDATE_COLNAME = "EditEffectiveDate";

  public static final String MODELNUMBER_INDEX_COLNAME = "ModelNumberIndex";
  public static final String MODELNUMBER_COLNAME = "ModelNumber";
  public static final String MODELDATE_COLNAME = "ModelDate";
  public static final String MOST_RECENT_MODEL_COLNAME = "MostRecentModel";
  public static final String MOST_RECENT_MODEL_INDEX_COLNAME = "MostRecentModelIndex";

  public static final String LOCKED_COLNAME = "Locked";
  public static final String TEMPORARY_BRANCH_COLNAME = "TemporaryBranch";
  public static final String FUTURE_PERIODS_COLNAME = "FuturePeriods";
  public static final String PREEMPTED_COLNAME = "Preempted";
  public static final String EFFDATED_REGISTRY_ARRAY_PROPNAME = "EffDatedRegistry";
  /**
   * The registry owner also differs by form: OwnerID as a column and Owner as a property.
   */
  public static final String EFFDATED_REGISTRY_OWNER_COLNAME = "OwnerID";
  public static final String EFFDATED_REGISTRY_OWNER_PROPNAME = "Owner";
  public static final String EFFDATED_REGISTRY_TABLE_NAME_PROPNAME = "TableName";

  public static final String CHANGETYPE_COLNAME = "ChangeType";
  public static final String FIXEDID_COLNAME = "FixedID";
  public static final String FIXEDID_PROPNAME = "Fixed";
  public static final String EFFECTIVEDATE_COLNAME = "EffectiveDate";
  public static final String EXPIRATIONDATE_COLNAME = "ExpirationDate";
  public static final String BRANCHID_COLNAME = "BranchID";
  public static final String BRANCHID_PROPNAME = "BranchValue";
}
