/*
 * Resolves JSON value types to converters and Gosu types to their default JSON type, with a shared
 * instance from getInstance. Two lookups hold this: a Guava loading cache from FormattedJsonType
 * to converter, and a map from IType to the default FormattedJsonType. The constructor builds the
 * cache and then seeds both; uni-directional entries only register the JSON-to-converter
 * direction, bi-directional ones also make each type the converter accepts default to that JSON
 * type, and default-type entries only set IType defaults. A JSON type that was not seeded is built
 * on demand only when it is a string naming a type list, which gives a TypeKey converter; any
 * other miss throws.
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

import gw.api.financials.CurrencyAmount;
import gw.api.json.JsonLocation;
import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;
import gw.entity.ITypeList;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.currency.MonetaryAmount;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Handles mapping JSON types to Elnovio data types.
 */
public class JsonDataConverterFactoryImpl implements JsonDataConverterFactory
{

  /**
   * Format strings used as the format part of FormattedJsonType keys.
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

  private static final JsonDataConverterFactoryImpl _instance = new JsonDataConverterFactoryImpl();

  public static JsonDataConverterFactoryImpl getInstance()
  {
    return _instance;
  }

  /**
   * Seeded entries are put directly; lookups of any other key run the loader, and lookups depend
   * on FormattedJsonType equality.
   */
  private final LoadingCache<FormattedJsonType, JsonDataConverter> _jsonToObjectCache;
  /**
   * A later put for the same IType overwrites an earlier one, so the order of calls in
   * initializeDefaultTypes decides which JSON type wins.
   */
  private final Map<IType, FormattedJsonType> _defaultTypeMappings = new ConcurrentHashMap<>();


  public JsonDataConverterFactoryImpl()
  {
    _jsonToObjectCache = CacheBuilder.newBuilder().build(new CacheLoader<FormattedJsonType, JsonDataConverter>()
    {
      @Override
      public JsonDataConverter load(@NotNull FormattedJsonType key)
      {
        return createJsonDataConverter(key);
      }
    });

    // Must run after the cache is built, because every mapping method writes into it.
    initializeDefaultTypes();
  }

  private void initializeDefaultTypes()
  {
    // @formatter:off
    createBiDirectionalMapping(NativeJsonType.boolean_type, null,            null, BooleanJsonDataConverter.INSTANCE);

    // An integer with no format, or with int64, only decodes; the int32 entry is the one that also
    // sets defaults for the types IntegerJsonDataConverter accepts.
    createUniDirectionalMapping(NativeJsonType.integer,       null,            null, IntegerJsonDataConverter.INSTANCE);
    createBiDirectionalMapping(NativeJsonType.integer,       INT32_FORMAT,    null, IntegerJsonDataConverter.INSTANCE);
    createUniDirectionalMapping(NativeJsonType.integer,       INT64_FORMAT,    null, LongJsonDataConverter.INSTANCE);
    // The int64 decode entry is uni-directional, so long and Long get their default here, with no
    // gw type.
    createDefaultTypeMapping(NativeJsonType.integer, INT64_FORMAT, JavaTypes.pLONG(), JavaTypes.LONG());

    createUniDirectionalMapping(NativeJsonType.number,        null,            null, DoubleJsonDataConverter.INSTANCE);
    createUniDirectionalMapping(NativeJsonType.number,        DOUBLE_FORMAT,   null, DoubleJsonDataConverter.INSTANCE);
    // Same pattern for doubles: the format-less and double entries only decode, and double and
    // Double default to number with the double format.
    createDefaultTypeMapping(NativeJsonType.number, DOUBLE_FORMAT, JavaTypes.pDOUBLE(), JavaTypes.DOUBLE());
    createBiDirectionalMapping(NativeJsonType.number,        FLOAT_FORMAT,    null, FloatJsonDataConverter.INSTANCE);

    createBiDirectionalMapping(NativeJsonType.string,        null,            null, StringJsonDataConverter.INSTANCE);
    createBiDirectionalMapping(NativeJsonType.string,        DATE_TIME_FORMAT, null, DateTimeJsonDataConverter.INSTANCE);
    createUniDirectionalMapping(NativeJsonType.string,       DATE_FORMAT,     null, DateOnlyJsonDataConverter.INSTANCE);
    createDefaultTypeMapping(NativeJsonType.string, DATE_FORMAT, TypeSystem.get(LocalDate.class));
    createUniDirectionalMapping(NativeJsonType.string,       TIME_FORMAT,     null, TimeOnlyJsonDataConverter.INSTANCE);
    createDefaultTypeMapping(NativeJsonType.string, TIME_FORMAT, TypeSystem.get(LocalTime.class));
    createBiDirectionalMapping(NativeJsonType.string,        BIGDECIMAL_FORMAT, null, BigDecimalJsonDataConverter.INSTANCE);
    createBiDirectionalMapping(NativeJsonType.string,        BIGINTEGER_FORMAT, null, BigIntegerJsonDataConverter.INSTANCE);
    createUniDirectionalMapping(NativeJsonType.string,       MONEY_FORMAT,    null, MonetaryAmountJsonDataConverter.INSTANCE);
    // Money with a gw type naming MonetaryAmount or CurrencyAmount maps both ways; for any IType
    // accepted by both converters, the CurrencyAmount line runs later and wins.
    createBiDirectionalMapping(NativeJsonType.string,        MONEY_FORMAT,    MonetaryAmount.class.getName(), MonetaryAmountJsonDataConverter.INSTANCE);
    createBiDirectionalMapping(NativeJsonType.string,        MONEY_FORMAT,    CurrencyAmount.class.getName(), CurrencyAmountJsonDataConverter.INSTANCE);
    createBiDirectionalMapping(NativeJsonType.string,        BYTE_FORMAT,     null, BinaryJsonDataConverter.INSTANCE);
    // @formatter:on
  }

  protected final void createBiDirectionalMapping(NativeJsonType nativeType, String format, String gwType, JsonDataConverter dataConverter)
  {
    // Bi-directional means the uni-directional entry plus a default for each type the converter
    // reports as accepted, all sharing the same key.
    FormattedJsonType formattedJsonType = createUniDirectionalMapping(nativeType, format, gwType, dataConverter);
    for (IType type : dataConverter.getAcceptedTypes()) {
      _defaultTypeMappings.put(type, formattedJsonType);
    }
  }

  protected final FormattedJsonType createUniDirectionalMapping(NativeJsonType nativeType, String format, String gwType, JsonDataConverter dataConverter)
  {
    FormattedJsonType formattedJsonType = new FormattedJsonType(nativeType, format, gwType);
    // A direct put bypasses the loader, so seeded types never reach createJsonDataConverter.
    _jsonToObjectCache.put(formattedJsonType, dataConverter);
    return formattedJsonType;
  }

  protected final void createDefaultTypeMapping(NativeJsonType nativeType, String format, IType... types)
  {
    // The gw type is always null here, so these defaults look up the format-only converter
    // registered above.
    FormattedJsonType formattedJsonType = new FormattedJsonType(nativeType, format, null);
    for (IType type : types) {
      _defaultTypeMappings.put(type, formattedJsonType);
    }
  }

  @Override
  public JsonDataConverter forJsonType(FormattedJsonType formattedJsonType)
  {
    try {
      // On a miss the loader runs, and Guava wraps whatever it throws.
      return _jsonToObjectCache.getUnchecked(formattedJsonType);
    } catch (UncheckedExecutionException e) {
      // The loader declares no checked exception, so the cause is unchecked; rethrowing it lets
      // callers see the JsonValidationException itself instead of Guava's wrapper.
      throw (RuntimeException)e.getCause();
    }
  }

  @Override
  public FormattedJsonType getDefaultMappingForIType(IType type)
  {
    FormattedJsonType jsonType = getDefaultMappingForITypeIfValid(type);

    if (jsonType == null) {
      throw new JsonValidationException(JsonLocation.UNKNOWN, "Java.Json.DataConverter.NoDefaultConversion", type.getName());
    }

    return jsonType;
  }

  public FormattedJsonType getDefaultMappingForITypeIfValid(IType type)
  {
    // Explicit mappings take precedence, so a type list that was also registered directly keeps
    // its registered mapping.
    if (_defaultTypeMappings.containsKey(type)) {
      return _defaultTypeMappings.get(type);
    }
    else if (type instanceof ITypeList) {
      // Built fresh on each call and not stored; its gw type is the type list's name, which
      // createJsonDataConverter resolves back to a TypeKey converter when this key is looked up.
      return new FormattedJsonType(NativeJsonType.string, null, type.getName());
    }
    else {
      return null;
    }
  }

  private JsonDataConverter createJsonDataConverter(FormattedJsonType formattedJsonType)
  {
    NativeJsonType jsonType = formattedJsonType.getJsonType();
    String gwType = formattedJsonType.getGwType();

    // Only a string with a gw type can be built on demand; for example, the string type with no
    // format and a type list's full name yields a TypeKeyJsonDataConverter for that list.
    if (jsonType == NativeJsonType.string && gwType != null) {
      // This is a TypeKey conversion
      ITypeList typeList = (ITypeList) TypeSystem.getByFullNameIfValid(gwType);
      if (typeList == null) {
        throw new JsonValidationException(JsonLocation.UNKNOWN, "Java.Json.DataConverter.InvalidGwType", gwType);
      }
      return new TypeKeyJsonDataConverter(typeList);
    }

    // Guava does not cache failed loads, so each later lookup of the same key runs the loader
    // again and throws again.
    throw new JsonValidationException(JsonLocation.UNKNOWN, "Java.Json.DataConverter.InvalidConversion", formattedJsonType.toString());
  }
}
