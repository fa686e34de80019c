/*
 * Fixed names used across metadata code generation: delegate, field, data type, column and
 * typelist names, name parts for derived artifacts, and the predefined event names. Every member
 * is a static final constant, and the class cannot be instantiated.
 */
package com.elnovio.pl.metadata.codegen.metadata;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

public class MetadataConstants {
  /**
   * Name of the entity for localization artifacts (e.g. L10NActivity).
   */
  public static final String ENTITY_NAME_PART_LOCALIZATION = "L10N";

  /**
   * Names of delegate entities, several of which DELEGATE_NAMES_BY_TYPE uses as values.
   */
  public static final String DELEGATE_EDITABLE = "Editable";
  public static final String DELEGATE_EFF_DATED = "EffDated";
  public static final String DELEGATE_EFF_DATED_BRANCH = "EffDatedBranch";
  public static final String DELEGATE_EFF_DATED_CONTAINER = "EffDatedContainer";
  public static final String DELEGATE_KEYABLE_BEAN = "KeyableBean";
  public static final String DELEGATE_EVENT_AWARE = "EventAware";
  public static final String DELEGATE_VERSIONABLE = "Versionable";
  public static final String DELEGATE_RETIREABLE = "Retireable";

  /**
   * Values may repeat across keys, but build throws if a key is put twice. Iteration follows
   * insertion order.
   */
  public static final ImmutableMap<BaseEntityType, String> DELEGATE_NAMES_BY_TYPE =
      ImmutableMap.<BaseEntityType, String>builder()
          .put(BaseEntityType.EDITABLE, DELEGATE_EDITABLE)
          .put(BaseEntityType.EFFDATED, DELEGATE_EFF_DATED)
          .put(BaseEntityType.EFFDATEDBRANCH, DELEGATE_EFF_DATED_BRANCH)
          .put(BaseEntityType.EFFDATEDCONTAINER, DELEGATE_EFF_DATED_CONTAINER)
          .put(BaseEntityType.JOINARRAY, DELEGATE_VERSIONABLE)
          .put(BaseEntityType.KEYABLE, DELEGATE_KEYABLE_BEAN)
          .put(BaseEntityType.RETIREABLE, DELEGATE_RETIREABLE)
          .put(BaseEntityType.VERSIONABLE, DELEGATE_VERSIONABLE)
          .build();
  /**
   * Field names; the column counterpart COLUMN_NAME_PERIOD is FIELD_PERIOD with an ID suffix.
   */
  public static final String FIELD_ID = "ID";
  public static final String FIELD_SUBTYPE = "Subtype";
  public static final String FIELD_LANGUAGE = "Language";
  public static final String FIELD_VALUE = "Value";
  public static final String FIELD_PERIOD = "Period";
  public static final String FIELD_LOAD_COMMAND_ID = "LoadCommandID";

  /**
   * Name of the predefined field used by optimistic locking.
   */
  public static final String FIELD_LOCKING_COLUMN = "LockingColumn";

  /**
   * Data type names, all lower case.
   */
  public static final String DATATYPE_KEY = "key";
  public static final String DATATYPE_VARCHAR = "varchar";
  public static final String DATATYPE_MONEY = "money";
  public static final String DATATYPE_SOFTENTITYREFERENCE = "softentityreference";
  public static final String DATATYPE_LOCKINGCOLUMN = "lockingcolumn";
  public static final String COLUMN_NAME_PERIOD = "PeriodID";
  /**
   * Immutable, so no caller can change the shared list of three event names.
   */
  public static final ImmutableList<String> PRE_DEFINED_EVENTS = ImmutableList.of("Added", "Changed", "Removed");
  /**
   * Name of typelist for currency type keys.
   */
  public static final String TYPELIST_CURRENCY = "Currency";
  /**
   * Name part of currency column, normally appended to amount columns.
   */
  public static final String FIELD_NAME_PART_CURRENCY = "_cur";
  /**
   * Name part of amount column, normally prepended to currency columns.
   */
  public static final String FIELD_NAME_PART_AMOUNT = "_amt";
  /**
   * Name part for localization array denormalized columns.
   */
  public static final String FIELD_NAME_PART_LINGUISTIC_DENORM = "Denorm";
  public static final String FIELD_NAME_PART_LOCALIZATION_ARRAY = "L10N_ARRAY";
  public static final String TYPELIST_LANGUAGE_TYPE = "LanguageType";

  /**
   * Private constructor prevents instances; the class only holds constants.
   */
  private MetadataConstants() {
  }
}
