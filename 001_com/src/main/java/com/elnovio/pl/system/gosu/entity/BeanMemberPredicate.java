/*
 * Models one filter condition, made of a dotted bean member path, an operator and a string value,
 * and renders it as Gosu expression text through makeExpression. The path's first segment names a
 * type and the rest names a property, which getPropertyInfo resolves through the type system. That
 * resolution decides whether the value is compared as a key string and whether the property counts
 * as virtual. The static getOperators methods offer the operator choices that suit a property
 * type, and the nested Operator class supplies fixed constants compared by display name.
 */
package com.elnovio.pl.system.gosu.entity;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;

import gw.config.CommonServices;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.io.Serializable;

public class BeanMemberPredicate implements Serializable
{
  /**
   * Full operator list, built on the first getOperators() call and then reused.
   */
  private static Operator[] g_operators = null;
  private String _strBeanMemberPath;
  private Operator _op;
  private String _strValue;
  /**
   * Set only through its setter; makeExpression reads neither this nor _bId.
   */
  private Object _virtualValue;
  private boolean _bId;

  public BeanMemberPredicate( String strBeanMemberPath, Operator op, String strValue )
  {
    _strBeanMemberPath = strBeanMemberPath;
    _op = op;
    _strValue = strValue;
  }

  @SuppressWarnings("unused")
  public String makeExpression()
  {
    String strPath = _strBeanMemberPath;
    IPropertyInfo pi = getPropertyInfo();
    // Entity-typed properties are compared as the string form of their Key, so path Group.Parent
    // becomes ((Group.Parent as Key) as String).
    if( pi != null && CommonServices.getEntityAccess().isEntityClass( pi.getFeatureType() ) )
    {
      strPath = "((" + strPath + " as Key) as String)";
    }
    // CONTAINS and STARTSWITH become StringUtil calls instead of infix operators, so they are
    // handled before the generic relational case at the end.
    if( getOp().equals( Operator.CONTAINS ) )
    {
      return "gw.api.util.StringUtil.contains( " + strPath + ", \"" + escapeGosuString( getStrValue() ) + "\" )";
    }
    if( getOp().equals( Operator.STARTSWITH ) )
    {
      return "gw.api.util.StringUtil.startsWith( " + strPath + ", \"" + escapeGosuString( getStrValue() ) + "\" )";
    }
    if( getOp().equals( Operator.UNCONSTRAINED ) )
    {
      return "true";
    }
    if( getOp().equals( Operator.ISNOTNULL ) )
    {
      return strPath + " != null";
    }
    if( getOp().equals( Operator.ISNULL ) )
    {
      return strPath + " == null";
    }
    // Every remaining operator becomes an infix comparison against a quoted literal: path
    // Group.Name, EQUAL and value Admins give Group.Name == "Admins". The value is quoted as a
    // string even when the property is numeric.
    return strPath + " " + getGosuRelop() + " \"" + escapeGosuString( getStrValue() ) + "\"";
  }

  // Escapes the value for use inside a Gosu string literal
  private static String escapeGosuString( String str )
  {
    if( str == null )
    {
      return null;
    }
    // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
    // not doubled a second time: a"b\c becomes a\"b\\c.
    return str.replace( "\\", "\\\\" ).replace( "\"", "\\\"" );
  }

  private String getGosuRelop()
  {
    // Only EQUAL is mapped, to ==; any other operator reaching here uses its display name as
    // written, e.g. NOT_EQUAL gives <> and GREATER_EQUAL gives >=.
    if( getOp().equals( Operator.EQUAL ) )
    {
      return "==";
    }
    return getOp()._strDisplayName;
  }

  @SuppressWarnings("unused")
  public boolean isUnconstrained()
  {
    return getOp().equals( Operator.UNCONSTRAINED );
  }

  public boolean isNullOp()
  {
    return getOp().equals( Operator.ISNULL );
  }

  public boolean isNotNullOp()
  {
    return getOp().equals( Operator.ISNOTNULL );
  }

  @SuppressWarnings("unused")
  public boolean isVirtual()
  {
    IPropertyInfo pi = getPropertyInfo();
    // A property is virtual only when it is an IEntityPropInfoInternal whose column is absent from
    // the DM file or which is not searchable; any other property info, or null, is not virtual.
    return pi instanceof IEntityPropInfoInternal &&
           ( !( (IEntityPropInfoInternal) pi ).isColumnInDMFile() ||
             !( (IEntityPropInfoInternal) pi ).isSearchable() );
  }

  private IPropertyInfo getPropertyInfo()
  {
    // Splits at the first dot: Group.Parent.Name resolves type Group and asks it for property
    // Parent.Name as a single name, while a path with no dot yields null.
    int dotIndex = getStrBeanMemberPath().indexOf( (int) '.' );
    if( dotIndex == -1 )
    {
      return null;
    }
    try
    {
      IType type = TypeSystem.getByRelativeName( getStrBeanMemberPath().substring( 0, dotIndex ) );
      IPropertyInfo pi = type.getTypeInfo().getProperty( getStrBeanMemberPath().subSequence( dotIndex + 1, getStrBeanMemberPath().length() ) );
      return pi;
    }
    catch( ClassNotFoundException e )
    {
      // A missing type surfaces as an unchecked exception, so makeExpression and isVirtual need no
      // throws clause.
      throw new RuntimeException( e );
    }
  }

  public static Operator[] getOperators()
  {
    if( g_operators == null )
    {
      g_operators = new Operator[]
      {
        Operator.UNCONSTRAINED,
        Operator.EQUAL,
        Operator.NOT_EQUAL,
        Operator.GREATER,
        Operator.GREATER_EQUAL,
        Operator.LESS,
        Operator.LESS_EQUAL,
        Operator.CONTAINS,
        Operator.STARTSWITH,
        Operator.ISNULL,
        Operator.ISNOTNULL
      };
    }
    return g_operators;
  }

  @SuppressWarnings("unused")
  public static Operator[] getOperators( IType classFilter )
  {
    // Strings get all eleven operators, and other types that are not typelists, entities or
    // booleans lose CONTAINS and STARTSWITH. Typelists, entities and boolean types get only
    // equality and null checks.
    if( classFilter.equals( IJavaType.STRING ) )
    {
      return getOperators();
    }
    else if( !( classFilter instanceof ITypeList ) && !( classFilter instanceof IEntityType ) && !IJavaType.BOOLEAN.isAssignableFrom( classFilter ) )
    {
      return new Operator[]
      {
        Operator.UNCONSTRAINED,
        Operator.EQUAL,
        Operator.NOT_EQUAL,
        Operator.GREATER,
        Operator.GREATER_EQUAL,
        Operator.LESS,
        Operator.LESS_EQUAL,
        Operator.ISNULL,
        Operator.ISNOTNULL
      };
    }
    else
    {
      return new Operator[]
      {
        Operator.UNCONSTRAINED,
        Operator.EQUAL,
        Operator.NOT_EQUAL,
        Operator.ISNULL,
        Operator.ISNOTNULL
      };
    }
  }

  @SuppressWarnings("unused")
  public String getStrBeanMemberPath()
  {
    return _strBeanMemberPath;
  }

  @SuppressWarnings("unused")
  public void setStrBeanMemberPath( String strBeanMemberPath )
  {
    _strBeanMemberPath = strBeanMemberPath;
  }

  @SuppressWarnings("unused")
  public Operator getOp()
  {
    return _op;
  }

  @SuppressWarnings("unused")
  public String getStrValue()
  {
    return _strValue;
  }

  public Object getVirtualValue()
  {
    return _virtualValue;
  }

  public void setVirtualValue( Object virtualValue )
  {
    _virtualValue = virtualValue;
  }

  public boolean isBId()
  {
    return _bId;
  }

  public void setBId( boolean bId )
  {
    _bId = bId;
  }

  public static class Operator implements Serializable
  {
    /**
     * The constructor is private, so instances exist only as these constants. Equality and hashing
     * use the display name, so a deserialized copy still equals its constant.
     */
    public static final Operator UNCONSTRAINED = new Operator( "is unconstrained" );
    public static final Operator EQUAL = new Operator( "=" );
    public static final Operator NOT_EQUAL = new Operator( "<>" );
    public static final Operator GREATER = new Operator( ">" );
    public static final Operator GREATER_EQUAL = new Operator( ">=" );
    public static final Operator LESS = new Operator( "<" );
    public static final Operator LESS_EQUAL = new Operator( "<=" );
    public static final Operator CONTAINS = new Operator( "contains" );
    public static final Operator STARTSWITH = new Operator( "starts with" );
    public static final Operator ISNULL = new Operator( "is null" );
    public static final Operator ISNOTNULL = new Operator( "is not null" );
    private String _strDisplayName;

    private Operator( String strDisplayName )
    {
      _strDisplayName = strDisplayName;
    }

    @SuppressWarnings("unused")
    public String getDisplayName()
    {
      return _strDisplayName;
    }

    public String toString()
    {
      return getDisplayName();
    }

    public int hashCode()
    {
      return _strDisplayName != null ? _strDisplayName.hashCode() : 0;
    }

    public boolean equals( Object o )
    {
      if( !( o instanceof Operator ) )
      {
        return false;
      }
      return ( (Operator) o ).getDisplayName().equals( getDisplayName() );
    }
  }
}
