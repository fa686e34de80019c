/*
 * Gathers fixed values shared across the metadata code: length limits for index, column, typelist,
 * typecode and table names, standard column and property names for entities, effective-dated data,
 * edges and localized values, and delegate names. Every member is a static final constant, and the
 * private constructor stops the class from being instantiated, so callers only read these values.
 * Because many names repeat across groups, changing a shared value such as Owner affects each
 * group that uses that string.
 */
package com.elnovio.commons.metadata;

/**
 * A list of constant values used in the metadata component.
 */
public final class MetadataConstants {

  /**
   * Private and empty, so the class serves only as a holder for its constants.
   */
  private MetadataConstants() {

  }

  // Index specific
  public static final int MAX_INDEX_NAME_LENGTH = 18;

  /**
   * Column and table names share the same limit of 30, which is higher than the index name limit
   * of 18 above.
   */
  public static final int MAX_COLUMN_NAME_LENGTH = 30;
  /**
   * Typelist names are capped at 25, while a single typecode may be up to 50.
   */
  public static final int MAX_TYPELIST_NAME_LENGTH = 25;
  public static final int MAX_TYPECODE_LENGTH = 50;

  public static final int MAX_TABLE_NAME_LENGTH = 30;

  // Columns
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
   * Several constants come as a column and property pair in which the property renames the column.
   * Examples are Retired with RetiredValue, BasedOnID with BasedOnValue, PeriodID with Period,
   * FixedID with Fixed and BranchID with BranchValue.
   */
  public static final String RETIRED_COLNAME = "Retired";
  public static final String RETIRED_PROPNAME = "RetiredValue";

  public static final String IMMUTABLE_FLAG_COLNAME = "Immutable";

  public static final String APPROVAL_DATE_COLNAME = "ApprovalDate";
  public static final String APPROVAL_STATUS_COLNAME = "ApprovalStatus";
  public static final String REQUESTING_USER_ID_COLNAME = "RequestingUserID";
  public static final String LOAD_COMMAND_ID_COLNAME = "LoadCommandID";


  public static final String BASEDONID_COLNAME = "BasedOnID";
  public static final String BASEDONID_PROPNAME = "BasedOnValue";

  public static final String PERIODID_COLNAME = "PeriodID";
  public static final String PERIODID_PROPNAME = "Period";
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
   * The registry owner column and property hold the same strings as the edge owner constants
   * below, OwnerID and Owner.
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

  // Edge
  public static final String EDGE_OWNER_PROPERTY_NAME = "Owner";
  /**
   * Each end of an edge has a property name and a column name formed by appending ID, as in Owner
   * to OwnerID and ForeignEntity to ForeignEntityID.
   */
  public static final String EDGE_OWNER_COLUMN_NAME = "OwnerID";
  public static final String EDGE_TARGET_PROPERTY_NAME = "ForeignEntity";
  public static final String EDGE_TARGET_COLUMN_NAME = "ForeignEntityID";

  // Localizable columns
  public static final String L10N_OWNER_PROPERTY_NAME = "Owner";
  /**
   * Localized rows use the same Owner property name as edges and the registry, plus Language and
   * Value.
   */
  public static final String L10N_LANGUAGE_PROPERTY_NAME = "Language";
  public static final String L10N_VALUE_PROPERTY_NAME = "Value";


  // delegate

  public static final String VERSIONABLE_DELEGATE = "Versionable";
  /**
   * The delegate names are bare strings. Several share the EffDated prefix, so EffDated,
   * EffDatedBase, EffDatedBranch and EffDatedContainer are separate names that only match exactly.
   */
  public static final String KEYABLE_BEAN_DELEGATE = "KeyableBean";
  public static final String EDITABLE_DELEGATE = "Editable";
  public static final String RETIREABLE_DELEGATE = "Retireable";
  public static final String EFF_DATED_BASE_DELEGATE = "EffDatedBase";
  public static final String EFF_DATED_DELEGATE = "EffDated";
  public static final String EFF_DATED_BRANCH_DELEGATE = "EffDatedBranch";
  public static final String EFF_DATED_CONTAINER_DELEGATE = "EffDatedContainer";
  public static final String EXTRACTABLE_DELEGATE = "Extractable";
  public static final String FROZEN_SET_MEMBER = "FrozenSetMember";
}
