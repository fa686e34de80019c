package gw.api.json;

import gw.api.financials.CurrencyAmount;
import gw.api.locale.DisplayKey;
import gw.entity.TypeKey;
import gw.pl.currency.MonetaryAmount;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Basic Json types
 */
public class JsonAccess<T> {

  /**
   * Access the NULL json data
   */
  public static final JsonAccess<?> NULL = new JsonAccess<>(JsonAccess::testNull, "Java.Json.Runtime.Error.ObjectOrScalarJsonDataConverterError");

  /**
   * Access the any json data
   */
  public static final JsonAccess<?> ANY = new JsonAccess<>(JsonAccess::testAny, "Java.Json.Runtime.Error.ObjectOrScalarJsonDataConverterError");

  /**
   * Access the object json data
   */
  public static final JsonAccess<JsonObject> OBJECT = new JsonAccess<>(JsonAccess::testJsonObject, "Java.Json.Runtime.Error.ObjectJsonDataConverterError");

  /**
   * Access the array json data.
   */
  public static final JsonAccess<List<?>> ARRAY = new JsonAccess<>(JsonAccess::testJsonArray, "Java.Json.Runtime.Error.ArrayJsonDataConverterError");

  /**
   * Access the scalar json data
   */
  public static final JsonAccess<Object> SCALAR = new JsonAccess<>(JsonAccess::testScalar, "Java.Json.Runtime.Error.ScalarJsonDataConverterError");

  /**
   * Access the boolean json data
   */
  public static final JsonAccess<Boolean> BOOLEAN = new JsonAccess<>(JsonAccess::testBoolean, "Java.Json.Runtime.Error.BooleanJsonDataConverterError");

  /**
   * Access the string json data
   */
  public static final JsonAccess<String> STRING = new JsonAccess<>(JsonAccess::testString, "Java.Json.Runtime.Error.StringJsonDataConverterError");

  /**
   * Access the binary json data
   */
  public static final JsonAccess<byte[]> BYTE = new JsonAccess<>(JsonAccess::testByte, "Java.Json.Runtime.Error.BinaryJsonDataConverterError");

  /**
   * Access the number json data
   */
  public static final JsonAccess<Number> NUMBER = new JsonAccess<>(JsonAccess::testNumber, "Java.Json.Runtime.Error.NumberJsonDataConverterError");

  /**
   * Access the integral number json data
   */
  public static final JsonAccess<Number> INTEGRALNUMBER = new JsonAccess<>(JsonAccess::testIntegralNumber, "Java.Json.Runtime.Error.IntegralJsonDataConverterError");

  /**
   * Access the int (integer) json data
   */
  public static final JsonAccess<Integer> INTEGER = new JsonAccess<>(JsonAccess::testInteger, "Java.Json.Runtime.Error.IntegerJsonDataConverterError");

  /**
   * Access the long json data
   */
  public static final JsonAccess<Long> LONG = new JsonAccess<>(JsonAccess::testLong, "Java.Json.Runtime.Error.LongJsonDataConverterError");

  /**
   * Access the BigInteger json data
   */
  public static final JsonAccess<BigInteger> BIGINTEGER = new JsonAccess<>(JsonAccess::testBigInteger, "Java.Json.Runtime.Error.BigIntegerJsonDataConverterError");

  /**
   * Access the decimal number json data
   */
  public static final JsonAccess<Number> DECIMALNUMBER = new JsonAccess<>(JsonAccess::testDecimalNumber, "Java.Json.Runtime.Error.DecimalJsonDataConverterError");

  /**
   * Access the Double json data
   */
  public static final JsonAccess<Double> DOUBLE = new JsonAccess<>(JsonAccess::testDouble, "Java.Json.Runtime.Error.DoubleJsonDataConverterError");

  /**
   * Access the Float json data
   */
  public static final JsonAccess<Float> FLOAT = new JsonAccess<>(JsonAccess::testFloat, "Java.Json.Runtime.Error.FloatJsonDataConverterError");

  /**
   * Access the BigDecimal json data
   */
  public static final JsonAccess<BigDecimal> BIGDECIMAL = new JsonAccess<>(JsonAccess::testBigDecimal, "Java.Json.Runtime.Error.BigDecimalJsonDataConverterError");

  /**
   * Access the date json data
   */
  public static final JsonAccess<Date> DATE = new JsonAccess<>(JsonAccess::testDate, "Java.Json.Runtime.Error.DateTimeJsonDataConverterError");

  /**
   * Access the dateonly json data
   */
  public static final JsonAccess<LocalDate> LOCALDATE = new JsonAccess<>(JsonAccess::testLocalDate, "Java.Json.Runtime.Error.DateJsonDataConverterError");

  /**
   * Access the timeonly json data
   */
  public static final JsonAccess<LocalTime> LOCALTIME = new JsonAccess<>(JsonAccess::testLocalTime, "Java.Json.Runtime.Error.TimeOnlyJsonDataConverterError");

  /**
   * Access the currency amount json data
   */
  public static final JsonAccess<CurrencyAmount> CURRENCYAMOUNT = new JsonAccess<>(JsonAccess::testCurrencyAmount, "Java.Json.Runtime.Error.CurrencyAmountJsonDataConverterError");

  /**
   * Access the monetary amount json data
   */
  public static final JsonAccess<MonetaryAmount> MONETARYAMOUNT = new JsonAccess<>(JsonAccess::testMonetaryAmount, "Java.Json.Runtime.Error.MonetaryAmountJsonDataConverterError");

  /**
   * Access the typekey json data of any typekey type
   */
  public static final JsonAccess<TypeKey> TYPEKEY = new JsonAccess<>(obj -> testTypeKey(TypeKey.class, obj), "Java.Json.Runtime.Error.TypekeyUnspecifiedJsonDataConverterError");

  /**
   * Accesses the specific typekey json data
   */
  @NotNull
  public static <TK extends TypeKey> JsonAccess<TK> typeKey(@NotNull Class<TK> typeKeyClass) {
    // Builds a new instance on each call. Any instance of typeKeyClass matches, and its class name
    // fills the argument of the error message.
    return new JsonAccess<>(obj -> testTypeKey(typeKeyClass, obj), "Java.Json.Runtime.Error.TypekeyJsonDataConverterError", typeKeyClass.getName());
  }


  /**
   * Because each test returns the test for the next element, testArray can pin later elements to
   * what the first non-null element matched.
   */
  @NotNull
  private final TestFunction _testFunction;
  @NotNull
  private final String _displayKeyName;
  @NotNull
  private final Object[] _displayKeyNameArguments;

  /**
   * Test the data against this access specification
   *
   * @param object the data to test
   * @return true if this is the valid access
   */
  public final boolean test(@Nullable Object object) {
    // Null matches only for NULL. Every other test uses instanceof and rejects it, ANY included,
    // though get still lets null through.
    return _testFunction.apply(object) != null;
  }

  /**
   * Test if the data is acceptable as an array
   * <p>
   * Array is treated as a list whose items are:
   * all NULL, or
   * NULL or of the same type as the first non-null item
   * </p>
   *
   * @param object the data to test
   * @return true if this is an array
   */
  public final boolean testArray(@Nullable Object object) {
    // Which test the first element returns decides how strict the rest are. Under NUMBER, [1, 2L,
    // 2.5] passes, because testNumber returns itself rather than testInteger. Under INTEGER, [1,
    // 2L] fails.
    if (!(object instanceof List<?>)) {
      return false;
    }
    List<?> list = (List<?>) object;
    // Scan ahead until we find the first non-null item (if any)
    Optional<?> firstNonNullElementOpt = list.stream().filter(e -> testNull(e) == null).findFirst();
    // An empty list, or one holding only nulls, passes for every access.
    if (!firstNonNullElementOpt.isPresent()) {
      // Array has no non-null elements so it passes
      return true;
    }
    Object firstNonNullElement = firstNonNullElementOpt.get();
    TestFunction consistentElementFunc = _testFunction.apply(firstNonNullElement);
    if (consistentElementFunc == null) {
      // Array is inconsistent from the start
      return false;
    }
    // Now we verify that the item is null or conforms to our consistentElementFunc from above
    return list.stream().allMatch(e -> e == null || consistentElementFunc.apply(e) != null);
  }

  /**
   * Get the data cast to the specified type. NULL is always allowed.
   *
   * @param obj the data
   * @return the cast data
   * @throws ClassCastException if object is not null and not the specific type
   */
  @Nullable
  public final T get(@Nullable Object obj) {
    // The cast below is unchecked, so this test is the only type guard. Null bypasses it even for
    // accesses whose test rejects null.
    if (obj != null && !test(obj)) {
      throw new ClassCastException(getDescription());
    }
    //noinspection unchecked
    return (T) obj;
  }

  /**
   * Get the array cast to an array of the specified type. NULL is always allowed.
   *
   * @param obj the array data
   * @return the cast array data
   * @throws ClassCastException if object is not null and not the specific array form
   */
  @Nullable
  public final List<T> getArray(@Nullable Object obj) {
    if (obj != null && !testArray(obj)) {
      throw new ClassCastException(DisplayKey.get("Java.Json.Runtime.Error.ArrayConverterError", getDescription()));
    }
    //noinspection unchecked
    return (List<T>) obj;
  }

  // Implementation to track each different access type

  private JsonAccess(@NotNull TestFunction testFunction, @NotNull String displayKeyName, @NotNull Object... displayKeyNameArguments) {
    _testFunction = testFunction;
    _displayKeyName = displayKeyName;
    _displayKeyNameArguments = displayKeyNameArguments;
  }

  @NotNull
  String getDescription() {
    // The arguments fill the display key's placeholders. Only typeKey passes one, the class name.
    return DisplayKey.get(_displayKeyName, _displayKeyNameArguments);
  }

  private static TestFunction testNull(@Nullable Object object) {
    // Returns itself, so under NULL every later element must also be null.
    return object == null ? JsonAccess::testNull : null;
  }

  private static TestFunction testAny(@Nullable Object obj) {
    // The first test that matches supplies the function, so later array elements must fall in the
    // same category as the first.
    return Stream.<TestFunction>of(JsonAccess::testJsonObject, JsonAccess::testScalar, JsonAccess::testJsonArray)
      .map(m -> m.apply(obj))
      .filter(Objects::nonNull)
      .findFirst()
      .orElse(null);
  }

  @Nullable
  private static TestFunction testJsonObject(@Nullable Object obj) {
    return obj instanceof JsonObject ? JsonAccess::testJsonObject : null;
  }

  @Nullable
  private static TestFunction testJsonArray(@Nullable Object obj) {
    // Each inner array is checked on its own. Under ARRAY, [[1], ["a"]] passes because later
    // elements only need to be consistent arrays, not match the first one's element type.
    return ANY.testArray(obj) ? JsonAccess::testJsonArray : null;
  }

  @Nullable
  private static TestFunction testScalar(@Nullable Object obj) {
    // The first match wins, and each numeric value stops at testNumber. Under SCALAR or ANY, [1,
    // 2.5] passes, but [1, "a"] fails. A typekey is tried last, and its function narrows later
    // elements to its concrete class.
    return Stream.<TestFunction>of(
      JsonAccess::testBoolean,
      JsonAccess::testString,
      JsonAccess::testByte,
      JsonAccess::testNumber,
      JsonAccess::testDate,
      JsonAccess::testLocalDate,
      JsonAccess::testLocalTime,
      JsonAccess::testCurrencyAmount,
      JsonAccess::testMonetaryAmount,
      TYPEKEY._testFunction
    )
      .map(m -> m.apply(obj))
      .filter(Objects::nonNull)
      .findFirst()
      .orElse(null);
  }

  @Nullable
  private static TestFunction testBoolean(@Nullable Object obj) {
    return obj instanceof Boolean ? JsonAccess::testBoolean : null;
  }

  @Nullable
  private static TestFunction testString(@Nullable Object obj) {
    return obj instanceof String ? JsonAccess::testString : null;
  }

  @Nullable
  private static TestFunction testByte(@Nullable Object obj) {
    return obj instanceof byte[] ? JsonAccess::testByte : null;
  }

  @Nullable
  private static TestFunction testNumber(@Nullable Object obj) {
    // Only Integer, Long, BigInteger, Double, Float and BigDecimal count. Other Number types such
    // as Short are rejected here and everywhere that relies on this test.
    return obj instanceof Number && (testIntegralNumber(obj) != null || testDecimalNumber(obj) != null) ? JsonAccess::testNumber : null;
  }

  @Nullable
  private static TestFunction testIntegralNumber(@Nullable Object obj) {
    // Returns itself rather than the narrower test, so an INTEGRALNUMBER array may mix Integer,
    // Long and BigInteger.
    return obj instanceof Number && (testInteger(obj) != null || testLong(obj) != null || testBigInteger(obj) != null) ? JsonAccess::testIntegralNumber : null;
  }

  @Nullable
  private static TestFunction testInteger(@Nullable Object obj) {
    return obj instanceof Integer ? JsonAccess::testInteger : null;
  }

  @Nullable
  private static TestFunction testLong(@Nullable Object obj) {
    return obj instanceof Long ? JsonAccess::testLong : null;
  }

  @Nullable
  private static TestFunction testBigInteger(@Nullable Object obj) {
    return obj instanceof BigInteger ? JsonAccess::testBigInteger : null;
  }

  @Nullable
  private static TestFunction testDecimalNumber(@Nullable Object obj) {
    // Likewise a DECIMALNUMBER array may mix Double, Float and BigDecimal. A whole number held as
    // an Integer is not accepted here.
    return obj instanceof Number && (testDouble(obj) != null || testFloat(obj) != null || testBigDecimal(obj) != null) ? JsonAccess::testDecimalNumber : null;
  }

  @Nullable
  private static TestFunction testDouble(@Nullable Object obj) {
    return obj instanceof Double ? JsonAccess::testDouble : null;
  }

  @Nullable
  private static TestFunction testFloat(@Nullable Object obj) {
    return obj instanceof Float ? JsonAccess::testFloat : null;
  }

  @Nullable
  private static TestFunction testBigDecimal(@Nullable Object obj) {
    return obj instanceof BigDecimal ? JsonAccess::testBigDecimal : null;
  }

  @Nullable
  private static TestFunction testDate(@Nullable Object obj) {
    return obj instanceof Date ? JsonAccess::testDate : null;
  }

  @Nullable
  private static TestFunction testLocalDate(@Nullable Object obj) {
    return obj instanceof LocalDate ? JsonAccess::testLocalDate : null;
  }

  @Nullable
  private static TestFunction testLocalTime(@Nullable Object obj) {
    return obj instanceof LocalTime ? JsonAccess::testLocalTime : null;
  }

  @Nullable
  private static TestFunction testCurrencyAmount(@Nullable Object obj) {
    return obj instanceof CurrencyAmount ? JsonAccess::testCurrencyAmount : null;
  }

  @Nullable
  private static TestFunction testMonetaryAmount(@Nullable Object obj) {
    return obj instanceof MonetaryAmount ? JsonAccess::testMonetaryAmount : null;
  }

  @Nullable
  private static TestFunction testTypeKey(@NotNull Class<? extends TypeKey> typeKeyClass, @Nullable Object obj) {
    // The returned function binds the concrete class of this value. Under TYPEKEY, an array whose
    // elements are keys of two different typekey classes therefore fails, even though each alone
    // matches.
    return typeKeyClass.isInstance(obj) ? nextObj -> testTypeKey(typeKeyClass.cast(obj).getClass(), nextObj) : null;
  }

  @FunctionalInterface
  private interface TestFunction {
    /**
     * A non-null result means the value matched. The returned function is the test that later
     * elements of the same array must pass.
     */
    TestFunction apply(@Nullable Object obj);
  }
}
