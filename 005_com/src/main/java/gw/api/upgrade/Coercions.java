/*
 * Static conversion helpers turn an arbitrary object into a boxed value, primitive, array, date,
 * currency amount, string or query, mostly by delegating to the shared coercion manager from
 * CommonServices. The primitive variants wrap the boxed ones and map a null input or a null result
 * to zero or false. The array builders run each collection element through the matching primitive
 * converter in iteration order. The type-driven methods resolve their target IType from a
 * LazyTypeResolver and pass the converted value through TypeAsTransformer with the type-variable
 * coercer.
 */
package gw.api.upgrade;

import com.elnovio.pl.system.gosu.coercer.ArrayToEntityQueryCoercer;
import com.elnovio.pl.system.gosu.coercer.QueryBeanResultToQueryCoercer;

import gw.api.database.IQueryBeanResult;
import gw.api.financials.CurrencyAmount;
import gw.config.CommonServices;
import gw.internal.gosu.ir.transform.AbstractElementTransformer;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.ir.transform.statement.ArrayAssignmentStatementTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.EncryptedString;
import gw.lang.parser.coercers.TypeVariableCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;

public class Coercions implements IGosuClassObject {

  static {
    // Runs once when the class is initialized, before any of its static methods execute.
    GosuClassPathThing.init();
  }

  /**
   * A CharSequence of exactly one character gives that character; anything else, including an
   * empty or longer string, is coerced to a double whose int part becomes the char code, so the
   * number 65 yields 'A'.
   */
  public static Character makeCharFrom( Object value ) {
    if( value instanceof CharSequence ) {
      if( ((CharSequence)value).length() == 1 ) {
        return ((CharSequence) value).charAt( 0 );
      }
    }
    Double aDouble = CommonServices.getCoercionManager().makeDoubleFrom(value);
    return (char) aDouble.intValue();
  }

  public static Long makeLongFrom(Object value) {
    return CommonServices.getCoercionManager().makeLongFrom(value);
  }

  public static Double makeDoubleFrom(Object value) {
    return CommonServices.getCoercionManager().makeDoubleFrom(value);
  }

  public static Boolean makeBooleanFrom( Object value ) {
    return (Boolean) CommonServices.getCoercionManager().makeBooleanFrom( value );
  }

  public static Integer makeIntFrom( Object value ) {
    return (Integer) CommonServices.getCoercionManager().makeIntegerFrom( value );
  }

  public static Byte makeByteFrom( Object value ) {
    // The Integer from the manager is unboxed and narrowed, so out-of-range values wrap: 300
    // becomes 44.
    return (byte) (int) CommonServices.getCoercionManager().makeIntegerFrom( value );
  }

  public static Short makeShortFrom( Object value ) {
    // Narrowing likewise wraps: 40000 becomes -25536.
    return (short) (int) CommonServices.getCoercionManager().makeIntegerFrom( value );
  }

  public static Float makeFloatFrom( Object value ) {
    return CommonServices.getCoercionManager().makeFloatFrom( value );
  }

  public static CurrencyAmount makeCurrencyAmountFrom( Object val ) {
    // Null stays null instead of being passed to the BigDecimal conversion.
    return val == null ? null : new CurrencyAmount( CommonServices.getCoercionManager().makeBigDecimalFrom( val ) );
  }

  public static long makePLongFrom( Object val ) {
    // A null input or a null converted value both give 0; every makeP method below follows the
    // same pattern with its own zero.
    return val == null ? 0 : (makeLongFrom( val ) == null ? 0 : makeLongFrom( val ));
  }

  public static double makePDoubleFrom( Object val ) {
    return val == null ? 0 : (makeDoubleFrom( val ) == null ? 0 : makeDoubleFrom( val ));
  }

  public static boolean makePBooleanFrom( Object val ) {
    boolean result;
    if( val == null ) {
      result = false;
    } else {
      // A null input or a null converted Boolean gives false.
      result = makeBooleanFrom( val ) == null ? false : makeBooleanFrom( val );
    }

    return result;
  }

  public static byte makePByteFrom( Object val ) {
    return val == null ? (byte) 0 : (makeByteFrom( val ) == null ? (byte) 0 : makeByteFrom( val ));
  }

  public static char makePCharFrom( Object val ) {
    return val == null ? (char) 0 : (makeCharFrom( val ) == null ? (char) 0 : makeCharFrom( val ));
  }

  public static int makePIntFrom( Object val ) {
    return val == null ? 0 : (makeIntFrom( val ) == null ? 0 : makeIntFrom( val ));
  }

  public static short makePShortFrom( Object val ) {
    return val == null ? (short) 0 : (makeShortFrom( val ) == null ? (short) 0 : makeShortFrom( val ));
  }

  public static float makePFloatFrom( Object val ) {
    return val == null ? 0 : (makeFloatFrom( val ) == null ? 0 : makeFloatFrom( val ));
  }

  public static BigDecimal makeBigDecimalFrom( Object val ) {
    return CommonServices.getCoercionManager().makeBigDecimalFrom(val);
  }

  public static BigInteger makeBigIntegerFrom( Object val ) {
    return CommonServices.getCoercionManager().makeBigIntegerFrom( val );
  }

  public static Date makeDateFrom( Object v ) {
    return CommonServices.getCoercionManager().makeDateFrom( v );
  }

  /**
   * A null collection gives null, and an empty collection gives a zero-length array.
   */
  public static int[] makePIntArray( Collection<Object> collection ) {
    if( collection == null )
    {
      return null;
    }

    int[] arr = new int[collection.size()];
    // Starting at -1 with pre-increment puts the first element at index 0; the array length equals
    // the collection size, so each element fills one slot in iteration order.
    int index = -1;
    for( Object val : collection ) {
      arr[++index] = makePIntFrom( val );
    }

    return arr;
  }

  public static boolean[] makePBooleanArray( Collection<Object> collection ) {
    if( collection == null )
    {
      return null;
    }

    boolean[] arr = new boolean[collection.size()];
    int index = -1;
    for( Object val : collection ) {
      arr[++index] = makePBooleanFrom( val );
    }

    return arr;
  }

  public static byte[] makePByteArray( Collection<Object> collection ) {
    if( collection == null )
    {
      return null;
    }

    byte[] arr = new byte[collection.size()];
    int index = -1;
    for( Object val : collection ) {
      arr[++index] = makePByteFrom( val );
    }

    return arr;
  }

  public static char[] makePCharArray( Collection<Object> collection ) {
    if( collection == null )
    {
      return null;
    }

    char[] arr = new char[collection.size()];
    int index = -1;
    for( Object val : collection ) {
      arr[++index] = makePCharFrom( val );
    }

    return arr;
  }

  public static double[] makePDoubleArray( Collection<Object> collection ) {
    if( collection == null )
    {
      return null;
    }

    double[] arr = new double[collection.size()];
    int index = -1;
    for( Object val : collection ) {
      arr[++index] = makePDoubleFrom( val );
    }

    return arr;
  }

  public static float[] makePFloatArray( Collection<Object> collection ) {
    if( collection == null )
    {
      return null;
    }

    float[] arr = new float[collection.size()];
    int index = -1;
    for( Object val : collection ) {
      arr[++index] = makePFloatFrom( val );
    }

    return arr;
  }

  public static long[] makePLongArray( Collection<Object> collection ) {
    if( collection == null )
    {
      return null;
    }

    long[] arr = new long[collection.size()];
    int index = -1;
    for( Object val : collection ) {
      arr[++index] = makePLongFrom( val );
    }

    return arr;
  }

  public static short[] makePShortArray( Collection<Object> collection ) {
    if( collection == null )
    {
      return null;
    }

    short[] arr = new short[collection.size()];
    int index = -1;
    for( Object val : collection ) {
      arr[++index] = makePShortFrom( val );
    }

    return arr;
  }

  /**
   * The value array becomes a query for the resolved type through the array-to-entity-query
   * coercer, and that result is then coerced to the same type.
   */
  public static Object makeEntityQuery(LazyTypeResolver returnType, Object[] values) {
    return TypeAsTransformer.coerceValue(ArrayToEntityQueryCoercer.instance().coerceValue((IType)returnType.get(), values), (IType)returnType.get(),  TypeVariableCoercer.instance());
  }

  public static Object[] makeArray(LazyTypeResolver returnType, Collection values) {
    if( values == null ) {
      return null;
    }

    // The resolved type is the element type, and the new array has one slot per collection
    // element.
    IType type = (IType)returnType.get();
    Object returnArray = ((IType)returnType.get()).makeArrayInstance( values.size() );
    // initMultiArray receives the fresh one-dimensional array, and its result is the array that is
    // filled and returned.
    Object[] arrRet = (Object[])AbstractElementTransformer.initMultiArray(type, returnArray, 1, new int[]{0});

    int i = -1;
    for( Object val : values ) {
      // Each element is first converted to the element type by the coercion manager, then coerced
      // again through TypeAsTransformer before being stored at the next index.
      ArrayAssignmentStatementTransformer.setArrayElement(arrRet, ++i, TypeAsTransformer.coerceValue(CommonServices.getCoercionManager().convertValue(val, (IType)returnType.get()), (IType)returnType.get(),  TypeVariableCoercer.instance()));
    }
    return arrRet;
  }

  public static EncryptedString makeEncryptedString(String arg) {
    return new EncryptedString(arg);
  }

  public static String makeStringFrom( Object val ) {
    // The manager's string conversion result is cast to String.
    return (String) CommonServices.getCoercionManager().makeStringFrom( val );
  }
  
  public static Object cast(LazyTypeResolver typeVar, Object arg) {
    // The coercion manager converts the argument to the resolved type, and that result is then
    // coerced through TypeAsTransformer.
    return TypeAsTransformer.coerceValue(CommonServices.getCoercionManager().convertValue(arg, (IType)typeVar.get()), (IType)typeVar.get(), TypeVariableCoercer.instance());
  }
  
  public static Object makeQueryFrom(LazyTypeResolver typeVar, IQueryBeanResult arg) {
    // A null query result is returned as null without resolving the type.
    return arg == null ? null :  TypeAsTransformer.coerceValue(QueryBeanResultToQueryCoercer.instance().coerceValue((IType)typeVar.get(), arg), (IType)typeVar.get(), TypeVariableCoercer.instance());
  }

  public IType getIntrinsicType() {
    // Reports this object's runtime type through the Gosu runtime.
    return GosuRuntimeMethods.getType(this);
  }
}
