package com.elnovio.pl.system.database;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.entity.TypeKey;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Key;

import java.util.Date;

/**
 * A helper which adds comparisons to a table object's restriction only when the
 * compared value is not null.
 */
public class QueryRestrictionHelper {
  /**
   * The TypeKey overload passes falseIfConstant false only when the type list has fewer than 10
   * keys (0 to 9). At 10 or more it passes true.
   */
  private static final int MAX_TYPE_KEYS_FOR_INDIVIDUAL_PLANS = 10;
  /**
   * Created on first call and never replaced. The class keeps no instance state, so every instance
   * behaves the same.
   */
  private static QueryRestrictionHelper instance = null;

  public static QueryRestrictionHelper instance() {
    if(instance == null) {
      instance = new QueryRestrictionHelper();
    }

    return instance;
  }

  /**
   * If bean is not null, adds a compareEquals on id field to the to table object.
   * @param to table object to activate compare
   * @param column entity property to compare
   * @param bean key instance reference
   */
  public void compareEqualsIfNotNull(TableObject to, IEntityPropertyInfo column, KeyableBean bean) {
    // Compares against bean.getId() with falseIfConstant true. Unlike the wrapper overloads, this
    // path does no checkType.
    if (bean != null) {
      //noinspection unchecked
      to.getRestriction().compareEquals(column, bean.getId(), true);
    }
  }

  /**
   * If ID is not null, adds a compareEquals to the to table object.
   * @param to table object to activate compare
   * @param column entity property to compare
   * @param id key
   */
  public void compareEqualsIfNotNull(TableObject to, IEntityPropertyInfo column, Key id) {
    if (id != null) {
      //noinspection unchecked
      to.getRestriction().compareEquals(column, id, true);
    }
  }

  /**
   * If String is not null, adds a compareEquals to the table object.
   * @param to table object to activate compare
   * @param column entity property to compare
   * @param value string value
   */
  public void compareEqualsIfNotNull(final TableObject to, final IEntityPropertyInfo column, final String value) {
    compareEqualsIfNotNull_aux(to, column, value, true);
  }

  /**
   * If Boolean is not null, adds a compareEquals to the table object.
   * @param to table object to activate compare
   * @param column entity property to compare
   * @param value boolean value
   */
  public void compareEqualsIfNotNull(final TableObject to, final IEntityPropertyInfo column, final Boolean value) {
    // Boolean is the only value overload that always passes falseIfConstant false. String, Date
    // and Integer pass true.
    compareEqualsIfNotNull_aux(to, column, value, false);
  }

  /**
   * If the TypeKey is not null, adds a compareEquals to the table object.
   * @param to table object to activate compare
   * @param column entity property to compare
   * @param value TypeKey value
   */
  public void compareEqualsIfNotNull(final TableObject to, final IEntityPropertyInfo column, final TypeKey value) {
    // A null value falls into the else branch, which adds nothing because the helper ignores null.
    if (value != null && value.getIntrinsicType().getTypeKeys(false).size() < MAX_TYPE_KEYS_FOR_INDIVIDUAL_PLANS) {
      compareEqualsIfNotNull_aux(to, column, value, false);
    } else {
      compareEqualsIfNotNull_aux(to, column, value, true);
    }
  }

  /**
   * If Date is not null, adds a compareEquals to the table object.
   * @param to table object to activate compare
   * @param column entity property to compare
   * @param value date value
   */
  public void compareEqualsIfNotNull(final TableObject to, final IEntityPropertyInfo column, final Date value) {
    compareEqualsIfNotNull_aux(to, column, value, true);
  }

  /**
   * If Integer is not null, adds a compareEquals to the table object.
   * @param to table object to activate compare
   * @param column entity property to compare
   * @param value integer value
   */
  public void compareEqualsIfNotNull(final TableObject to, final IEntityPropertyInfo column, final Integer value) {
    compareEqualsIfNotNull_aux(to, column, value, true);
  }

  /**
   * Checks if the column is of the given type and throws IllegalArgumentException if it is not.
   * @param column entity property to check type for
   * @param type  class for instance type comparison
   */
  @SuppressWarnings({"unchecked"})
  void checkType(IEntityPropertyInfo column, Class type) {
    // Checks against the runtime class of the value, not the declared parameter type. On mismatch
    // it throws IllegalArgumentException.
    if( !column.getFeatureType().isAssignableFrom( TypeSystem.get( type ) ) ) {
      // typesafe comparison
      throw new IllegalArgumentException("EntityPropertyInfo "+column.getName()+" is not of type "+type.getName());
    }
  }

  /**
   * If obj is not null, checks its type and adds a compareEquals to the table object.
   * @param to table object to activate compare
   * @param column entity property to compare
   * @param obj object value
   * @param falseIfConstant passed on to compareEquals
   */
  private void compareEqualsIfNotNull_aux(final TableObject to, final IEntityPropertyInfo column, final Object obj, boolean falseIfConstant) {
    if (obj != null) {
      // The type check runs before the restriction is changed, so a mismatch leaves the
      // restriction untouched.
      checkType(column, obj.getClass());
      to.getRestriction().compareEquals(column, obj, falseIfConstant);
    }
  }

  /**
   * If String is not null, adds a compareStartsWith on the given table object column .
   * @param to table object to activate compare
   * @param column entity property to compare
   * @param value string value
   */
  public void compareStartsWithIfNotNull(final TableObject to, final IEntityPropertyInfo column, final String value) {
    if (value != null) {
      // Always case-insensitive and always ignores the SQL settings.
      to.getRestriction().compareStartsWith(column, value, true, true);
    }
  }

  /**
   * If String is not null, adds a compareStartsWith on the given table object column.
   * @param ignoreCase true, if compare case-insensitive
   */
  public void compareStartsWithIfNotNull(final TableObject to, final IEntityPropertyInfo column, final String value, final boolean ignoreCase) {
    if (value != null) {
      to.getRestriction().compareStartsWith(column, value, ignoreCase, true);
    }
  }

  /**
   * If String is not null, adds a compareContains on the given table object column.
   * @param to table object to activate compare
   * @param column entity property to compare
   * @param value string value
   * @param ignoreCase true, if compare case-insensitive
   */
  public void compareContainsIfNotNull(final TableObject to, final IEntityPropertyInfo column, final String value, final boolean ignoreCase) {
    if (value != null) {
      // Case sensitivity comes from the caller. ignoreSQLSettings is always true.
      to.getRestriction().compareContains(column, value, ignoreCase, true);
    }
  }
}
