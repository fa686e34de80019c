/*
 * Static conversion helpers that turn arbitrary values into boxed or primitive numbers, booleans,
 * characters, strings, dates, arrays, queries and encrypted strings. Most of them delegate to the
 * coercion manager from CommonServices. The primitive variants build on the boxed ones and swap a
 * null for a zero or false default. The array variants build on the primitive ones, element by
 * element. The type-driven helpers resolve their target from a LazyTypeResolver and pass the value
 * through the coercion manager or a query coercer, then through TypeAsTransformer, before an
 * unchecked cast.
 */
package gw.api.upgrade;

import com.elnovio.pl.system.gosu.coercer.ArrayToEntityQueryCoercer;
import com.elnovio.pl.system.gosu.coercer.QueryBeanResultToQueryCoercer;

import gw.api.database.IQueryBeanResult;
import gw.config.CommonServices;
import gw.internal.gosu.ir.transform.AbstractElementTransformer;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.ir.transform.statement.ArrayAssignmentStatementTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.EncryptedString;
import gw.lang.parser.coercers.TypeVariableCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.pl.persistence.core.Bean;

import java.util.Collection;

import manifold.internal.runtime.Bootstrap;

public class Coercions
 implements IGosuClassObject
{
  static {
    Bootstrap.init();
  }

  public static Long makeLongFrom(Object o) {
    return CommonServices.getCoercionManager().makeLongFrom(o);
  }

  public static Double makeDoubleFrom(Object o) {
    return CommonServices.getCoercionManager().makeDoubleFrom(o);
  }

  public static Boolean makeBooleanFrom(Object o) {
    return CommonServices.getCoercionManager().makeBooleanFrom(o);
  }

  /**
   * Keeps only the low 8 bits of the coerced Integer, so 300 becomes 44 and 200 becomes -56.
   */
  public static Byte makeByteFrom(Object o) {
    return CommonServices.getCoercionManager().makeIntegerFrom(o).byteValue();
  }

  /**
   * A CharSequence of length one gives that character itself, so "7" gives '7'. Anything else is
   * coerced to a Double and truncated to an int code, so the Integer 65 gives 'A' and 65.9 also
   * gives 'A'.
   */
  public static Character makeCharFrom(Object o) {
    if (o instanceof CharSequence && ((CharSequence) o).length() == 1) {
      return ((CharSequence) o).charAt(0);
    } else {
      Double doubleValue = CommonServices.getCoercionManager().makeDoubleFrom(o);
      return (char) doubleValue.intValue();
    }
  }

  public static Integer makeIntFrom(Object o) {
    return CommonServices.getCoercionManager().makeIntegerFrom(o);
  }

  /**
   * Keeps only the low 16 bits of the coerced Integer, so 70000 becomes 4464.
   */
  public static Short makeShortFrom(Object o) {
    return CommonServices.getCoercionManager().makeIntegerFrom(o).shortValue();
  }

  public static Float makeFloatFrom(Object o) {
    return CommonServices.getCoercionManager().makeFloatFrom(o);
  }

  /**
   * A null input gives null, not a zero amount; any other value is first coerced to a BigDecimal.
   */
  public static gw.api.financials.CurrencyAmount makeCurrencyAmountFrom(Object o) {
    return o == null ? null : new gw.api.financials.CurrencyAmount (CommonServices.getCoercionManager().makeBigDecimalFrom(o));
  }

  /**
   * This and the other primitive variants map both a null input and a null boxed result to 0, or
   * to false for boolean, so the caller gets a primitive default in place of null.
   */
  public static long makePLongFrom(Object o) {
    if (o == null) {
      return 0L;
    } else {
      Long aLong = makeLongFrom(o);
      return aLong != null ? aLong : 0L;
    }
  }

  public static double makePDoubleFrom(Object o) {
    if (o == null) {
      return 0.0;
    } else {
      Double aDouble = makeDoubleFrom(o);
      return aDouble != null ? aDouble : 0.0;
    }
  }

  public static boolean makePBooleanFrom(Object o) {
    if (o == null) {
      return false;
    } else {
      Boolean aBoolean = makeBooleanFrom(o);
      return aBoolean != null ? aBoolean : false;
    }
  }

  public static byte makePByteFrom(Object o) {
    if (o == null) {
      return 0;
    } else {
      Byte aByte = makeByteFrom(o);
      return aByte != null ? aByte : 0;
    }
  }

  public static char makePCharFrom(Object o) {
    if (o == null) {
      return 0;
    } else {
      Character character = makeCharFrom(o);
      return character != null ? character : 0;
    }
  }

  public static int makePIntFrom(Object o) {
    if (o == null) {
      return 0;
    } else {
      Integer integer = makeIntFrom(o);
      return integer != null ? integer : 0;
    }
  }

  public static short makePShortFrom(Object o) {
    if (o == null) {
      return 0;
    } else {
      Short aShort = makeShortFrom(o);
      return aShort != null ? aShort : 0;
    }
  }

  public static float makePFloatFrom(Object o) {
    if (o == null) {
      return 0;
    } else {
      Float aFloat = makeFloatFrom(o);
      return aFloat != null ? aFloat : 0;
    }
  }

  public static java.math.BigDecimal makeBigDecimalFrom(Object o) {
    return CommonServices.getCoercionManager().makeBigDecimalFrom(o);
  }

  public static java.math.BigInteger makeBigIntegerFrom(Object o) {
    return CommonServices.getCoercionManager().makeBigIntegerFrom(o);
  }

  public static java.util.Date makeDateFrom(Object o) {
    return CommonServices.getCoercionManager().makeDateFrom(o);
  }

  /**
   * A null collection gives null and an empty one gives a zero-length array. The index starts at
   * -1 and is pre-incremented, so the first element lands at 0. Slots follow the collection's
   * iteration order, and a null element becomes 0.
   */
  public static int[] makePIntArray(Collection<Object> collection) {
    if (collection == null) {
      return null;
    }
    int[] result = new int[collection.size()];
    int i = -1;
    for (Object element : collection) {
      result[++i] = makePIntFrom(element);
    }
    return result;
  }

  /**
   * Same fill order as makePIntArray; a null element becomes false.
   */
  public static boolean[] makePBooleanArray(Collection<Object> collection) {
    if (collection == null) {
      return null;
    }
    boolean[] result = new boolean[collection.size()];
    int i = -1;
    for (Object element : collection) {
      result[++i] = makePBooleanFrom(element);
    }
    return result;
  }

  public static byte[] makePByteArray(Collection<Object> collection) {
    if (collection == null) {
      return null;
    }
    byte[] result = new byte[collection.size()];
    int i = -1;
    for (Object element : collection) {
      result[++i] = makePByteFrom(element);
    }
    return result;
  }

  /**
   * A null element becomes the char 0; a one-character string element keeps its character, so "7"
   * stays '7'.
   */
  public static char[] makePCharArray(Collection<Object> collection) {
    if (collection == null) {
      return null;
    }
    char[] result = new char[collection.size()];
    int i = -1;
    for (Object element : collection) {
      result[++i] = makePCharFrom(element);
    }
    return result;
  }

  public static double[] makePDoubleArray(Collection<Object> collection) {
    if (collection == null) {
      return null;
    }
    double[] result = new double[collection.size()];
    int i = -1;
    for (Object element : collection) {
      result[++i] = makePDoubleFrom(element);
    }
    return result;
  }

  public static float[] makePFloatArray(Collection<Object> collection) {
    if (collection == null) {
      return null;
    }
    float[] result = new float[collection.size()];
    int i = -1;
    for (Object element : collection) {
      result[++i] = makePFloatFrom(element);
    }
    return result;
  }

  public static long[] makePLongArray(Collection<Object> collection) {
    if (collection == null) {
      return null;
    }
    long[] result = new long[collection.size()];
    int i = -1;
    for (Object element : collection) {
      result[++i] = makePLongFrom(element);
    }
    return result;
  }

  public static short[] makePShortArray(Collection<Object> collection) {
    if (collection == null) {
      return null;
    }
    short[] result = new short[collection.size()];
    int i = -1;
    for (Object element : collection) {
      result[++i] = makePShortFrom(element);
    }
    return result;
  }

  /**
   * ArrayToEntityQueryCoercer turns the array into a query for the resolved type, and
   * TypeAsTransformer then coerces that result again with a type-variable coercer. The cast to T
   * is unchecked, so a wrong T surfaces only where the caller uses the value.
   */
  public static <T> T makeEntityQuery(LazyTypeResolver typeResolver, Object[] value) {
    return (T) TypeAsTransformer.coerceValue(ArrayToEntityQueryCoercer.instance().coerceValue(typeResolver.get(), value), typeResolver.get(), TypeVariableCoercer.instance());
  }

  /**
   * Creates an array of the resolved type, sized to the collection, and fills it in iteration
   * order. Each element is converted to that type by the coercion manager and then by
   * TypeAsTransformer. A null collection gives null.
   */
  public static Object[] makeArray(LazyTypeResolver typeResolver, Collection value) {
    if (value == null) {
      return null;
    }
    IType type = typeResolver.get();
    Object original = typeResolver.get().makeArrayInstance(value.size());
    int[] dimensions = new int[1];
    dimensions[0] = 0;
    Object[] result = (Object[]) AbstractElementTransformer.initMultiArray(type, original, 1, dimensions);
    int i = -1;
    for (Object element : value) {
      ArrayAssignmentStatementTransformer.setArrayElement(result, ++i, TypeAsTransformer.coerceValue(CommonServices.getCoercionManager().convertValue(element, typeResolver.get()), typeResolver.get(), TypeVariableCoercer.instance()));
    }
    return result;
  }

  public static EncryptedString makeEncryptedString(String value) {
    return new EncryptedString(value);
  }

  public static String makeStringFrom(Object value) {
    return CommonServices.getCoercionManager().makeStringFrom(value);
  }

  /**
   * The value goes through the coercion manager's convertValue for the resolved type, then
   * TypeAsTransformer. The cast to T is unchecked.
   */
  public static <T> T cast(LazyTypeResolver type, Object value) {
    return (T) TypeAsTransformer.coerceValue(CommonServices.getCoercionManager().convertValue(value, type.get()), type.get(), TypeVariableCoercer.instance());
  }

  /**
   * A null query result gives null; otherwise QueryBeanResultToQueryCoercer converts it to a query
   * of the resolved type before the same TypeAsTransformer step.
   */
  public static <T> T makeQueryFrom(LazyTypeResolver typeResolver, IQueryBeanResult<Bean> queryBeanResult) {
    return queryBeanResult == null ? null : (T) TypeAsTransformer.coerceValue(QueryBeanResultToQueryCoercer.instance().coerceValue(typeResolver.get(), queryBeanResult), typeResolver.get(), TypeVariableCoercer.instance());
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
