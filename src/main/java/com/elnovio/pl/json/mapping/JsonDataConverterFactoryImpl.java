/*
 * Keeps two lookup tables. A Guava loading cache maps a FormattedJsonType to the converter for
 * that JSON type, and a map gives the FormattedJsonType that an IType is written as by default.
 * The constructor fills both: bi-directional registrations add to both tables, uni-directional
 * ones only to the cache, and createDefaultTypeMapping only to the map. Cache misses go to
 * createJsonDataConverter, which builds only typelist converters; a typelist IType with no
 * explicit default gets a string type naming that typelist, and this is where the two paths meet.
 */
package com.elnovio.pl.json.mapping;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.converters.BigDecimalJsonDataConverter;
import com.elnovio.pl.json.converters.BigIntegerJsonDataConverter;
import com.elnovio.pl.json.converters.BinaryJsonDataConverter;
import com.elnovio.pl.json.converters.BooleanJsonDataConverter;
import com.elnovio.pl.json.converters.CurrencyAmountJsonDataConverter;
import com.elnovio.pl.json.converters.DateOnlyJsonDataConverter;
import com.elnovio.pl.json.converters.DateTimeJsonDataConverter;
import com.elnovio.pl.json.converters.DoubleJsonDataConverter;
import com.elnovio.pl.json.converters.FloatJsonDataConverter;
import com.elnovio.pl.json.converters.IntegerJsonDataConverter;
import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.converters.LongJsonDataConverter;
import com.elnovio.pl.json.converters.MonetaryAmountJsonDataConverter;
import com.elnovio.pl.json.converters.StringJsonDataConverter;
import com.elnovio.pl.json.converters.TimeOnlyJsonDataConverter;
import com.elnovio.pl.json.converters.TypeKeyJsonDataConverter;
import com.elnovio.pl.system.entity.proxy.FastCompareDate;

import gw.api.financials.CurrencyAmount;
import gw.api.json.JsonLocation;
import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;
import gw.entity.ITypeList;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.currency.MonetaryAmount;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Maps JsonType to JsonDataConverter.
 *
 */
public class JsonDataConverterFactoryImpl implements JsonDataConverterFactory {

  /**
   * Format values paired with a NativeJsonType to form the FormattedJsonType keys registered
   * below.
   */
  public static final String BIGDECIMAL_FORMAT = "gw-bigdecimal";
  public static final String BIGINTEGER_FORMAT = "gw-biginteger";
  public static final String BYTE_FORMAT = "byte";
  public static final String DATE_FORMAT = "date";
  public static final String DATE_TIME_FORMAT = "date-time";
  public static final String DOUBLE_FORMAT = "double";
  public static final String FLOAT_FORMAT = "float";
  public static final String INT32_FORMAT = "int32";
  public static final String INT64_FORMAT = "int64";
  public static final String MONEY_FORMAT = "gw-money";
  public static final String TIME_FORMAT = "time";

  public static JsonDataConverterFactoryImpl getInstance() {
    return _instance;
  }

  /**
   * Created during class initialization, so its tables are filled before getInstance can first
   * return it.
   */
  private static final JsonDataConverterFactoryImpl _instance = new JsonDataConverterFactoryImpl();

  /**
   * Entries put during initialization are returned directly; any other key runs
   * createJsonDataConverter and its result is cached. Guava does not cache a failed load, so an
   * invalid key throws again on each request.
   */
  private final LoadingCache<FormattedJsonType, JsonDataConverter> _jsonToObjectCache = CacheBuilder.newBuilder()
    .build(
      new CacheLoader<FormattedJsonType, JsonDataConverter>() {
        @Override
        public JsonDataConverter load(@NotNull FormattedJsonType key) {
          return createJsonDataConverter(key);
        }
      }
    );

  /**
   * Later registrations for the same IType replace earlier ones. ConcurrentHashMap rejects null,
   * so a null type passed to the lookups throws NullPointerException.
   */
  private final Map<IType, FormattedJsonType> _defaultTypeMappings = new ConcurrentHashMap<>();

  public JsonDataConverterFactoryImpl() {
    // Both field initializers run before the constructor body, so the cache and map already exist
    // when registration starts.
    initializeDefaultTypes();
  }

  private void initializeDefaultTypes() {

    //
    // Booleans
    //
    createBiDirectionalMapping(NativeJsonType.boolean_type, null, null, BooleanJsonDataConverter.INSTANCE);


    //
    // Integers
    //

    // General case
    createUniDirectionalMapping(NativeJsonType.integer, null, null, IntegerJsonDataConverter.INSTANCE);

    // int32
    createBiDirectionalMapping(NativeJsonType.integer, INT32_FORMAT, null, IntegerJsonDataConverter.INSTANCE);

    // int64
    createUniDirectionalMapping(NativeJsonType.integer, INT64_FORMAT, null, LongJsonDataConverter.INSTANCE);
    // int64 is only registered for reading, so long and Long are pointed at it explicitly here;
    // double, date and time follow the same pattern.
    createDefaultTypeMapping(NativeJsonType.integer, INT64_FORMAT, JavaTypes.pLONG(), JavaTypes.LONG());

    // Numbers (including Integers and Doubles)
    createUniDirectionalMapping(NativeJsonType.number, null, null, DoubleJsonDataConverter.INSTANCE);

    // double
    createUniDirectionalMapping(NativeJsonType.number, DOUBLE_FORMAT, null, DoubleJsonDataConverter.INSTANCE);
    createDefaultTypeMapping(NativeJsonType.number, DOUBLE_FORMAT, JavaTypes.pDOUBLE(), JavaTypes.DOUBLE());

    // float
    createBiDirectionalMapping(NativeJsonType.number, FLOAT_FORMAT, null, FloatJsonDataConverter.INSTANCE);

    //
    // Strings
    //

    // General case
    createBiDirectionalMapping(NativeJsonType.string, null, null, StringJsonDataConverter.INSTANCE);

    //
    // Date-Time
    //

    // date-time
    createBiDirectionalMapping(NativeJsonType.string, DATE_TIME_FORMAT, null, DateTimeJsonDataConverter.INSTANCE);
    // Several Java date and time classes all default to date-time, all mapped to one shared key.
    createDefaultTypeMapping(NativeJsonType.string, DATE_TIME_FORMAT, TypeSystem.get(FastCompareDate.class), TypeSystem.get(Date.class), TypeSystem.get(Time.class), TypeSystem.get(Timestamp.class));

    // date
    createUniDirectionalMapping(NativeJsonType.string, DATE_FORMAT, null, DateOnlyJsonDataConverter.INSTANCE);
    createDefaultTypeMapping(NativeJsonType.string, DATE_FORMAT, TypeSystem.get(LocalDate.class));

    // time
    createUniDirectionalMapping(NativeJsonType.string, TIME_FORMAT, null, TimeOnlyJsonDataConverter.INSTANCE);
    createDefaultTypeMapping(NativeJsonType.string, TIME_FORMAT, TypeSystem.get(LocalTime.class));


    //
    // Big Numbers
    //

    // BigDecimal
    createBiDirectionalMapping(NativeJsonType.string, BIGDECIMAL_FORMAT, null, BigDecimalJsonDataConverter.INSTANCE);

    // BigInteger
    createBiDirectionalMapping(NativeJsonType.string, BIGINTEGER_FORMAT, null, BigIntegerJsonDataConverter.INSTANCE);

    // MonetaryAmount
    createUniDirectionalMapping(NativeJsonType.string, MONEY_FORMAT, null, MonetaryAmountJsonDataConverter.INSTANCE);
    // gw-money is registered without a gwType and also under the MonetaryAmount and CurrencyAmount
    // class names; the named forms make those converters' accepted types default to them, with the
    // later call winning for any type both accept.
    createBiDirectionalMapping(NativeJsonType.string, MONEY_FORMAT, MonetaryAmount.class.getName(), MonetaryAmountJsonDataConverter.INSTANCE);
    createBiDirectionalMapping(NativeJsonType.string, MONEY_FORMAT, CurrencyAmount.class.getName(), CurrencyAmountJsonDataConverter.INSTANCE);

    //
    // Binary Content
    //

    // byte
    createBiDirectionalMapping(NativeJsonType.string, BYTE_FORMAT, null, BinaryJsonDataConverter.INSTANCE);
  }

  /**
   * Registers the JSON-to-converter entry, then points every IType the converter accepts at that
   * same key, replacing any earlier default; e.g. the int32 call makes IntegerJsonDataConverter's
   * accepted types default to integer with format int32.
   */
  protected final void createBiDirectionalMapping(NativeJsonType nativeType, String format, String gwType, JsonDataConverter dataConverter) {
    FormattedJsonType formattedJsonType = createUniDirectionalMapping(nativeType, format, gwType, dataConverter);
    for (IType type : dataConverter.getAcceptedTypes()) {
      _defaultTypeMappings.put(type, formattedJsonType);
    }
  }

  /**
   * Registers only the JSON-to-converter direction and returns the key so
   * createBiDirectionalMapping can reuse it.
   */
  protected final FormattedJsonType createUniDirectionalMapping(NativeJsonType nativeType, String format, String gwType, JsonDataConverter dataConverter) {
    FormattedJsonType formattedJsonType = new FormattedJsonType(nativeType, format, gwType);
    _jsonToObjectCache.put(formattedJsonType, dataConverter);
    return formattedJsonType;
  }

  protected final void createDefaultTypeMapping(NativeJsonType nativeType, String format, IType... types) {
    // The key has a null gwType and is written only to the default map; forJsonType finds a
    // converter for it only when an equal key was registered in the cache, as each call above
    // does.
    FormattedJsonType formattedJsonType = new FormattedJsonType(nativeType, format, null);
    for (IType type : types) {
      _defaultTypeMappings.put(type, formattedJsonType);
    }
  }

  /**
   * Returns an appropriate converter for a given NativeJsonType and format.
   *
   * @param formattedJsonType the JsonType to find a converter for.
   * @return the appropriate converter or an exception if none can be found for the provided JsonType
   */
  @Override
  public JsonDataConverter forJsonType(FormattedJsonType formattedJsonType) {
    try {
      // getUnchecked wraps loader exceptions in UncheckedExecutionException, and the cause is
      // rethrown so callers get the JsonValidationException directly. The cast holds because load
      // declares no checked exceptions.
      return _jsonToObjectCache.getUnchecked(formattedJsonType);
    } catch (UncheckedExecutionException e) {
      throw (RuntimeException) e.getCause();
    }
  }

  /**
   * Return the default mapping for the specified IType.
   *
   * @param type the IType to get the default mapping.
   * @return the default mapping
   * @throws JsonValidationException if the requested type does not have a default mapping defined.
   */
  @SuppressWarnings("WeakerAccess")
  @Override
  public FormattedJsonType getDefaultMappingForIType(IType type) {
    FormattedJsonType jsonType = getDefaultMappingForITypeIfValid(type);

    if (jsonType == null) {
      // A type with no default is turned from null into a JsonValidationException that names the
      // type.
      throw new JsonValidationException(JsonLocation.UNKNOWN, "Java.Json.DataConverter.NoDefaultConversion", type.getName());
    }

    return jsonType;
  }

  /**
   * Determine if there is a default mapping for the specified IType and return it if there is.
   *
   * @param type the IType to get the default mapping
   * @return the default mapping or null if one does not exist.
   */
  public FormattedJsonType getDefaultMappingForITypeIfValid(IType type) {
    // An explicit default wins; otherwise a typelist becomes a string type with its own name as
    // gwType, built fresh on each call, and any other type gives null.
    if (_defaultTypeMappings.containsKey(type)) {
      return _defaultTypeMappings.get(type);
    } else {
      if (type instanceof ITypeList) {
        return new FormattedJsonType(NativeJsonType.string, null, type.getName());
      }
    }

    return null;
  }

  private JsonDataConverter createJsonDataConverter(FormattedJsonType formattedJsonType) {
    NativeJsonType jsonType = formattedJsonType.getJsonType();
    String gwType = formattedJsonType.getGwType();

    //noinspection IfCanBeSwitch
    if (jsonType == NativeJsonType.string && gwType != null) {
      // Reached only on cache misses. When gwType resolves by full name to a typelist, a
      // TypeKeyJsonDataConverter is built for it; e.g. a key made by
      // getDefaultMappingForITypeIfValid for a typelist resolves back to that typelist.
      Object typeList = TypeSystem.getByFullNameIfValid(gwType);
      if (typeList instanceof ITypeList) {
        return new TypeKeyJsonDataConverter((ITypeList) typeList);
      }

      // A gwType that names something other than a typelist, or nothing, is reported as
      // InvalidGwType.
      throw new JsonValidationException(JsonLocation.UNKNOWN, "Java.Json.DataConverter.InvalidGwType", gwType);
    }

    // Every other unregistered combination, such as number with an unknown format, is reported as
    // InvalidConversion.
    throw new JsonValidationException(JsonLocation.UNKNOWN, "Java.Json.DataConverter.InvalidConversion", formattedJsonType.toString());
  }
}
