/*
 * Shared string constants for metadata code: column and field names, data type names, delegate
 * names, name fragments, typelist names, registry property names and the predefined event names.
 * The class cannot be instantiated and has only static members.
 */
package com.elnovio.pl.persistence.metadata;

import com.google.common.collect.ImmutableList;

public final class MetadataConstants {
  private MetadataConstants() {}

  /**
   * Column names for the based-on, branch, fixed and period identifiers; each ends in "ID".
   */
  public static final String COLUMN_NAME_BASED_ON_VALUE = "BasedOnID";
  public static final String COLUMN_NAME_BRANCH_VALUE = "BranchID";
  public static final String COLUMN_NAME_FIXED = "FixedID";
  public static final String COLUMN_NAME_PERIOD = "PeriodID";

  /**
   * Data type names, all in lowercase.
   */
  public static final String DATATYPE_KEY = "key";
  public static final String DATATYPE_LOCKINGCOLUMN = "lockingcolumn";
  public static final String DATATYPE_MONEY = "money";
  public static final String DATATYPE_SOFTENTITYREFERENCE = "softentityreference";
  public static final String DATATYPE_VARCHAR = "varchar";

  /**
   * Delegate names.
   */
  public static final String DELEGATE_EFF_DATED_BASE = "EffDatedBase";
  public static final String DELEGATE_EVENT_AWARE = "EventAware";
  public static final String EXTRACTABLE_DELEGATE_NAME = "Extractable";
  public static final String FROZEN_SET_MEMBER_DELEGATE_NAME = "FrozenSetMember";
  public static final String OVERLAP_TABLE_DELEGATE_NAME = "OverlapTable";

  /**
   * Name fragment for localization entities.
   */
  public static final String ENTITY_NAME_PART_LOCALIZATION = "L10N";

  /**
   * Field names; FIELD_OWNER has the same value as EFFDATED_REGISTRY_OWNER_PROPNAME, but the two
   * are separate constants and changing one leaves the other as it is.
   */
  public static final String FIELD_BASED_ON_VALUE = "BasedOnValue";
  public static final String FIELD_BRANCH_VALUE = "BranchValue";
  public static final String FIELD_FIXED = "Fixed";
  public static final String FIELD_FOREIGN_ENTITY = "ForeignEntity";
  public static final String FIELD_ID = "ID";
  public static final String FIELD_LANGUAGE = "Language";
  public static final String FIELD_LOAD_COMMAND_ID = "LoadCommandID";
  public static final String FIELD_LOCKING_COLUMN = "LockingColumn";
  public static final String FIELD_OWNER = "Owner";
  public static final String FIELD_PERIOD = "Period";
  public static final String FIELD_SUBTYPE = "Subtype";
  public static final String FIELD_VALUE = "Value";

  /**
   * Fragments combined with field names; the amount, currency and localization array parts start
   * with an underscore, Denorm does not.
   */
  public static final String FIELD_NAME_PART_AMOUNT = "_amt";
  public static final String FIELD_NAME_PART_CURRENCY = "_cur";
  public static final String FIELD_NAME_PART_LINGUISTIC_DENORM = "Denorm";
  public static final String FIELD_NAME_PART_LOCALIZATION_ARRAY = "_L10N_ARRAY";

  /**
   * Typelist names.
   */
  public static final String TYPELIST_CURRENCY = "Currency";
  public static final String TYPELIST_LANGUAGE_TYPE = "LanguageType";

  /**
   * Property names used for the effective-dated registry; the array property name has the same
   * value as EFF_DATED_REGISTRY_SUFFIX.
   */
  public static final String EFFDATED_REGISTRY_ARRAY_PROPNAME = "EffDatedRegistry";
  public static final String EFFDATED_REGISTRY_OWNER_PROPNAME = "Owner";
  public static final String EFFDATED_REGISTRY_TABLENAME_PROPNAME = "TableName";

  public static final String EFF_DATED_REGISTRY_SUFFIX = "EffDatedRegistry";

  /**
   * Guava immutable list of the three predefined event names in the order Added, Changed, Removed;
   * it cannot be modified.
   */
  public static final ImmutableList<String> PRE_DEFINED_EVENTS = ImmutableList.of("Added", "Changed", "Removed");
}
