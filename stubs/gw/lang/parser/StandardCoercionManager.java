// Stand-in for the scripting-language runtime's coercion manager converting between the common Java value types (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.config.CommonServices;
import gw.lang.parser.exceptions.ParseException;
import gw.lang.parser.resources.ResourceKey;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StandardCoercionManager implements ICoercionManager
{
  public static final StandardCoercionManager INSTANCE = new StandardCoercionManager();

  private static final ICoercer NUMBER_COERCER = gw.lang.parser.coercers.BaseCoercer.of( ( type, value ) -> INSTANCE.toNumber( value, javaClass( type ) ) );
  private static final ICoercer BOOLEAN_COERCER = gw.lang.parser.coercers.BaseCoercer.of( ( type, value ) -> INSTANCE.makeBooleanFrom( value ) );

  private static Class<?> javaClass( IType type )
  {
    return type instanceof IJavaType ? ((IJavaType)type).getBackingClass() : null;
  }

  /**
   * Only nominal assignability is checked in this stub, unlike the runtime's version, which also
   * accepts a type that fits a structure type by its members.
   */
  public static boolean isStructurallyAssignable_Laxed( IType toType, IType fromType )
  {
    return toType.isAssignableFrom( fromType );
  }

  public Object convertValue( Object value, IType intrType )
  {
    if( value == null )
    {
      return intrType != null && intrType.isPrimitive() ? convertNullAsPrimitive( intrType, false ) : null;
    }
    IType valueType = TypeSystem.getFromObject( value );
    if( intrType == null || intrType.isAssignableFrom( valueType ) )
    {
      return value;
    }
    ICoercer coercer = findCoercer( intrType, valueType, true );
    if( coercer == null )
    {
      throw new IllegalArgumentException( "Cannot convert a " + valueType.getName() + " to " + intrType.getName() );
    }
    return coercer.coerceValue( intrType, value );
  }

  public Object convertNullAsPrimitive( IType intrType, boolean isForBoxing )
  {
    Class<?> c = javaClass( intrType );
    if( c == null || !c.isPrimitive() || c == void.class )
    {
      return null;
    }
    return c == boolean.class ? (Object)Boolean.FALSE : c == char.class ? (Object)'\0' : toNumber( 0, c );
  }

  public ICoercer findCoercer( IType lhsType, IType rhsType, boolean runtime )
  {
    return getCoercerInternal( lhsType, rhsType, runtime );
  }

  /**
   * The runtime flag is ignored here. Any target other than identity, the string types, Boolean,
   * Date, or a number from a number or text gets null. The runtime's manager uses the flag and
   * finds coercers for many more kinds of target.
   */
  public ICoercer getCoercerInternal( IType lhsType, IType rhsType, boolean runtime )
  {
    if( lhsType.isAssignableFrom( rhsType ) )
    {
      return ICoercer.IDENTITY_COERCER;
    }
    Class<?> lhs = javaClass( TypeSystem.getBoxType( lhsType ) );
    if( lhs == null )
    {
      return null;
    }
    if( lhs == String.class )
    {
      return ICoercer.STRING_COERCER;
    }
    if( lhs == StringBuilder.class )
    {
      return ICoercer.STRING_BUILDER_COERCER;
    }
    if( lhs == StringBuffer.class )
    {
      return ICoercer.STRING_BUFFER_COERCER;
    }
    if( lhs == Boolean.class )
    {
      return BOOLEAN_COERCER;
    }
    if( Date.class.isAssignableFrom( lhs ) )
    {
      return ICoercer.DATE_COERCER;
    }
    if( Number.class.isAssignableFrom( lhs ) && (TypeSystem.isNumericType( rhsType ) || javaClass( rhsType ) == String.class) )
    {
      return NUMBER_COERCER;
    }
    return null;
  }

  /** True for a primitive type or the box of one. */
  protected static boolean isPrimitiveOrBoxed( IType type )
  {
    Class<?> c = javaClass( type );
    return c != null && (c.isPrimitive() || java.lang.invoke.MethodType.methodType( c ).unwrap().returnType() != c);
  }

  /** An array of the component type holding the comma-separated parts of the text, each converted to that type. */
  public static Object makeArrayFromString( String strValue, IType componentType )
  {
    String[] parts = strValue.isEmpty() ? new String[0] : strValue.split( "," );
    Object array = componentType.makeArrayInstance( parts.length );
    for( int i = 0; i < parts.length; i++ )
    {
      componentType.setArrayComponent( array, i, CommonServices.getCoercionManager().convertValue( parts[i].trim(), componentType ) );
    }
    return array;
  }

  /** Coercer to a primitive or boxed type (numbers, boolean, char), or null for other types. */
  public ICoercer getPrimitiveOrBoxedConverter( IType type )
  {
    Class<?> c = javaClass( TypeSystem.getBoxType( type ) );
    if( c == Boolean.class )
    {
      return BOOLEAN_COERCER;
    }
    if( c == Character.class )
    {
      return gw.lang.parser.coercers.BaseCoercer.of( ( t, value ) -> value == null || value.toString().isEmpty() ? null : value.toString().charAt( 0 ) );
    }
    return c != null && c.getSuperclass() == Number.class && c.getPackage().getName().equals( "java.lang" ) ? NUMBER_COERCER : null;
  }

  public boolean canCoerce( IType lhsType, IType rhsType )
  {
    return findCoercer( lhsType, rhsType, false ) != null;
  }

  public IType verifyTypesComparable( IType lhsType, IType rhsType, boolean bBiDirectional ) throws ParseException
  {
    if( lhsType.isAssignableFrom( rhsType ) || canCoerce( lhsType, rhsType ) )
    {
      return lhsType;
    }
    if( bBiDirectional && (rhsType.isAssignableFrom( lhsType ) || canCoerce( rhsType, lhsType )) )
    {
      return rhsType;
    }
    throw new ParseException( null, new ResourceKey( "MSG_TYPE_MISMATCH" ), lhsType.getName(), rhsType.getName() );
  }

  public String makeStringFrom( Object obj )
  {
    return obj == null ? null : obj.toString();
  }

  public Double makeDoubleFrom( Object obj )
  {
    return (Double)toNumber( obj, Double.class );
  }

  public double makePrimitiveDoubleFrom( Object obj )
  {
    Double d = makeDoubleFrom( obj );
    return d == null ? 0 : d;
  }

  public Float makeFloatFrom( Object obj )
  {
    return (Float)toNumber( obj, Float.class );
  }

  public Integer makeIntegerFrom( Object obj )
  {
    return (Integer)toNumber( obj, Integer.class );
  }

  public Long makeLongFrom( Object obj )
  {
    return (Long)toNumber( obj, Long.class );
  }

  public BigDecimal makeBigDecimalFrom( Object obj )
  {
    return (BigDecimal)toNumber( obj, BigDecimal.class );
  }

  public BigInteger makeBigIntegerFrom( Object obj )
  {
    return (BigInteger)toNumber( obj, BigInteger.class );
  }

  public Boolean makeBooleanFrom( Object obj )
  {
    if( obj == null || obj instanceof Boolean )
    {
      return (Boolean)obj;
    }
    if( obj instanceof Number )
    {
      return ((Number)obj).doubleValue() != 0;
    }
    return Boolean.valueOf( obj.toString().trim() );
  }

  public Date makeDateFrom( Object obj )
  {
    if( obj == null || obj instanceof Date )
    {
      return (Date)obj;
    }
    if( obj instanceof Number )
    {
      return new Date( ((Number)obj).longValue() );
    }
    try
    {
      return parseDateTime( obj.toString() );
    }
    catch( java.text.ParseException e )
    {
      throw new IllegalArgumentException( e );
    }
  }

  public Date parseDateTime( String str ) throws java.text.ParseException
  {
    String s = str.trim();
    for( String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"} )
    {
      SimpleDateFormat fmt = new SimpleDateFormat( pattern );
      fmt.setLenient( false );
      java.text.ParsePosition pos = new java.text.ParsePosition( 0 );
      Date d = fmt.parse( s, pos );
      if( d != null && pos.getIndex() == s.length() )
      {
        return d;
      }
    }
    throw new java.text.ParseException( "Unparseable date: \"" + str + "\"", 0 );
  }

  public String formatDate( Date value, String strFormat )
  {
    return value == null ? null : new SimpleDateFormat( strFormat == null ? "yyyy-MM-dd" : strFormat ).format( value );
  }

  public String formatTime( Date value, String strFormat )
  {
    return value == null ? null : new SimpleDateFormat( strFormat == null ? "HH:mm:ss" : strFormat ).format( value );
  }

  public String formatNumber( Double value, String strFormat )
  {
    return value == null ? null : (strFormat == null ? NumberFormat.getInstance() : new DecimalFormat( strFormat )).format( value );
  }

  public Number parseNumber( String strValue )
  {
    return strValue == null ? null : new BigDecimal( strValue.trim() );
  }

  private Number toNumber( Object obj, Class<?> to )
  {
    if( obj == null )
    {
      return null;
    }
    BigDecimal bd;
    if( obj instanceof BigDecimal )
    {
      bd = (BigDecimal)obj;
    }
    else if( obj instanceof BigInteger )
    {
      bd = new BigDecimal( (BigInteger)obj );
    }
    else if( obj instanceof Number )
    {
      bd = obj instanceof Double || obj instanceof Float ? BigDecimal.valueOf( ((Number)obj).doubleValue() ) : BigDecimal.valueOf( ((Number)obj).longValue() );
    }
    else if( obj instanceof Boolean )
    {
      bd = (Boolean)obj ? BigDecimal.ONE : BigDecimal.ZERO;
    }
    else
    {
      bd = new BigDecimal( obj.toString().trim() );
    }
    Class<?> c = to == null ? BigDecimal.class : javaClass( TypeSystem.getBoxType( TypeSystem.get( to ) ) );
    if( c == Integer.class ) return bd.intValue();
    if( c == Long.class ) return bd.longValue();
    if( c == Short.class ) return bd.shortValue();
    if( c == Byte.class ) return bd.byteValue();
    if( c == Double.class ) return bd.doubleValue();
    if( c == Float.class ) return bd.floatValue();
    if( c == BigInteger.class ) return bd.toBigInteger();
    return bd;
  }
}
