package com.elnovio.pl.system.database.query;

import com.google.common.annotations.VisibleForTesting;

import gw.api.util.TypeUtil;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.datatype.IPersistentDataType;
import gw.lang.reflect.TypeSystem;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Representation of a value and application data type (ADT) pair, for use with bulk insert. Converts the
 * application data type to the GWJdbcType type.
 */
public class ADTValuePair {

  /**
   * The placeholders are, in order, the value, its runtime type and the expected application data
   * type.
   */
  @VisibleForTesting
  protected static final String APPLICATION_TYPE_VALUE_MISMATCH_MESSAGE_FORMAT = "Application value \"%s\" is type %s, which is not an instance of application data type %s.";

  @Nullable
  private final IDataType _applicationDataType;

  @Nullable
  private final Object _applicationValue;

  @NotNull
  private final GWJdbcType _gwJdbcType;

  @Nullable
  private final Object _gwJdbcValue;

  /**
   * Constructor for use with an application data type and application value.
   *
   * @param applicationDataType the application data type
   * @param applicationValue    the application value
   */
  public ADTValuePair(@NotNull IDataType applicationDataType, @Nullable Object applicationValue) {
    _applicationDataType = applicationDataType;
    _applicationValue = applicationValue;
    // The JDBC type is set before the value is converted; the value conversion is the step that
    // can throw IllegalArgumentException.
    _gwJdbcType = getGWJdbcTypeFromApplicationDataType(applicationDataType);
    _gwJdbcValue = getGWJdbcValueFromApplicationValue(applicationDataType, applicationValue);
  }

  /**
   * Constructor for use with a GWJdbcType and JDBC value.
   *
   * @param gwJdbcType     the GWJdbcType type
   * @param gwJdbcValue    the GWJdbcType value, or {@code null} to represent database {@code null}
   */
  public ADTValuePair(@NotNull GWJdbcType gwJdbcType, @Nullable Object gwJdbcValue) {
    // There is no application side, so equals, hashCode and the display methods all fall back to
    // the JDBC type and value.
    _applicationDataType = null;
    _applicationValue = null;
    _gwJdbcType = gwJdbcType;
    _gwJdbcValue = gwJdbcValue;
  }

  /**
   * Constructor that records the application data type for display while using the given GWJdbcType for
   * database insertion; the same value is used for both.
   * @param applicationDataType the application data type record for display purposes
   * @param gwJdbcType          the GWJdbcType type to use for database insertion
   * @param value               the value to record and insert
   */
  public ADTValuePair(@NotNull IDataType applicationDataType, @NotNull GWJdbcType gwJdbcType, @Nullable Object value) {
    // No type check or conversion happens here, so the value must already be a valid JDBC value
    // for gwJdbcType. It is also what the display methods show.
    _applicationDataType = applicationDataType;
    _applicationValue = value;
    _gwJdbcType = gwJdbcType;
    _gwJdbcValue = value;
  }

  /**
   * Get the GWJdbcType from the provided application data type.
   *
   * @param applicationDataType an application data type
   * @return the GWJdbcType corresponding to the application data type
   */
  @NotNull
  private static GWJdbcType getGWJdbcTypeFromApplicationDataType(@NotNull IDataType applicationDataType) {
    return applicationDataType.asPersistentDataType().getJdbcType();
  }

  /**
   * Get the GWJdbcType value from the provided application data type and value.
   *
   * @param applicationDataType an application data type used to interpret the value
   * @param applicationValue the application value
   * @throws IllegalArgumentException if the data's type does not match its expected value type
   * @return the JDBC value that will be used to store the applicationValue
   */
  @Nullable
  private static Object getGWJdbcValueFromApplicationValue(@NotNull IDataType applicationDataType, @Nullable Object applicationValue) {
    if (applicationValue == null) {
      return null;
    }
    // A null value has already returned, so this check only sees non-null values. A value whose
    // runtime type is not assignable to the data type's value type fails the whole constructor.
    if (!TypeUtil.isNominallyOrStructurallyAssignable(applicationDataType.getValueType(), TypeSystem.getFromObject(applicationValue))) {
      throw new IllegalArgumentException(String.format(APPLICATION_TYPE_VALUE_MISMATCH_MESSAGE_FORMAT, applicationValue, TypeSystem.getFromObject(applicationValue), applicationDataType));
    }
    IPersistentDataType persistentDataType = applicationDataType.asPersistentDataType();
    // The value is converted in two steps, first to bean form and then to JDBC form, and the
    // result is stored in place of the application value.
    return persistentDataType.beanToJdbc(null, persistentDataType.applicationToBean(null, null, applicationValue));
  }

  /**
   * This method returns the string representation for the value and its display type.
   *
   * @return the string form of the display value and type.
   */
  @Override
  @NotNull
  public String toString() {
    // For example, value 42 with display type name Foo gives "42 (Foo)", and a null value gives
    // "null (Foo)".
    return getDisplayValue() + " (" + getDisplayTypeName() + ")";
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ADTValuePair otherAdtValuePair = (ADTValuePair) o;
    // Equality depends on which side the pair has. If there is an application data type, it
    // compares that type and the application value and ignores the JDBC side. Otherwise it
    // compares the GWJdbcType and the JDBC value. So two pairs from the three-argument constructor
    // with the same application type and value are equal even if their GWJdbcTypes differ.
    return _applicationDataType != null
        ? _applicationDataType.equals(otherAdtValuePair._applicationDataType) && Objects.equals(_applicationValue, otherAdtValuePair._applicationValue)
        : _gwJdbcType == otherAdtValuePair._gwJdbcType && Objects.equals(_gwJdbcValue, otherAdtValuePair._gwJdbcValue);
  }

  @Override
  public int hashCode() {
    // Uses the same branch as equals so that equal pairs hash equally; change both together.
    return _applicationDataType != null ? Objects.hash(_applicationDataType, _applicationValue) : Objects.hash(_gwJdbcType, _gwJdbcValue);
  }

  /**
   * Returns the GWJdbcType to be used when inserting the value.
   *
   * @return the GWJdbcType
   */
  @NotNull
  public final GWJdbcType getGWJdbcType() {
    return _gwJdbcType;
  }

  /**
   * Returns the GWJdbcType value to be inserted.
   *
   * @return the GWJdbcType value
   */
  @Nullable
  public final Object getGWJdbcValue() {
    return _gwJdbcValue;
  }

  /**
   * Returns the display name for the type that should be used when generating a string representation of this object.
   *
   * @return the name of the application data type, or of the GWJdbcType if there is none.
   */
  @NotNull
  public final String getDisplayTypeName() {
    // Without an application data type, the enum constant's name is used.
    return _applicationDataType != null ? _applicationDataType.getName() : _gwJdbcType.name();
  }

  /**
   * Returns the display value that should be used when generating a string representation of this object.
   *
   * @return The display value as an object.
   */
  @Nullable
  public final Object getDisplayValue() {
    return _applicationDataType != null? _applicationValue : _gwJdbcValue;
  }



}
