/*
 * Represents a search condition of the form path, operator, value and turns it into Gosu
 * expression text. makeExpression resolves the path to a property through the type system, wraps
 * entity-valued paths so they compare as key strings, picks the expression shape by operator and
 * escapes the literal value. The nested Operator class supplies a fixed set of constants, and the
 * static getOperators methods choose which of them fit a given type. isVirtual uses the same
 * property lookup to flag entity properties that are not both a plain column, array or link and
 * searchable.
 */
package com.elnovio.pl.system.gosu.entity;

import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.util.TypeUtil;
import gw.config.CommonServices;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.io.Serializable;

/**
 * A predicate of the form:
 *   <BeanMemberPath> <Operator> <String>
 */
public class BeanMemberPredicate implements Serializable {
  /**
   * Path to bean member expressed as <TypeName>.<FeatureName>[.<FeatureName>]*.
   */
  private String _strBeanMemberPath;

  /**
   * Operator in predicate.
   */
  private Operator _op;

  /**
   * String representation of value to test current bean member against.
   */
  private String _strValue;

  private Object _virtualValue;

  private boolean _bId;

  /**
   * Cache of available operators.
   */
  private static Operator[] g_operators = null;

  public BeanMemberPredicate( String strBeanMemberPath, Operator op, String strValue ) {
    _strBeanMemberPath = strBeanMemberPath;
    _op = op;
    _strValue = strValue;
  }

  /**
   * Builds Gosu source text from the predicate. Example: path User.Name, CONTAINS and value ab"c
   * give gw.api.util.StringUtil.contains( User.Name, "ab\"c" ); EQUAL with value 5 gives User.Name
   * == "5". Entity-typed properties are cast to Key and then to String first so they can be
   * compared with the string value.
   */
  public String makeExpression() {
    String strPath = _strBeanMemberPath;
    IPropertyInfo pi = getPropertyInfo();
    if( pi != null && CommonServices.getEntityAccess().isEntityClass( pi.getFeatureType() ) ) {
      strPath = "(("+strPath+" as Key) as String)";
    }
    if( getOp().equals( Operator.CONTAINS ) ) {
      return "gw.api.util.StringUtil.contains( " + strPath + ", \"" + escapeGosuString( getStrValue() ) + "\" )";
    }
    else if( getOp().equals( Operator.STARTSWITH ) ) {
      return "gw.api.util.StringUtil.startsWith( " + strPath + ", \"" + escapeGosuString( getStrValue() ) + "\" )";
    }
    else if( getOp().equals( Operator.UNCONSTRAINED ) ) {
      // UNCONSTRAINED ignores both path and value and yields an expression that is always true.
      return "true";
    }
    else if( getOp().equals( Operator.ISNOTNULL )) {
      // The null tests use only the path; the stored string value is ignored.
      return strPath + " != null";
    }
    else if( getOp().equals( Operator.ISNULL )) {
      return strPath + " == null";
    }
    else {
      // The remaining equality and ordering operators compare against the value as a quoted
      // string, using the symbol chosen by getGosuRelop.
      return strPath + " " + getGosuRelop() + " \"" + escapeGosuString( getStrValue() ) + "\"";
    }
  }

  /**
   * Escapes a value so it stays a plain literal inside a quoted Gosu string.
   */
  private static String escapeGosuString( String strValue ) {
    if( strValue == null ) {
      return null;
    }
    // Backslashes are doubled first, because doing it later would double the backslashes inserted
    // for quotes and dollar signs. Escaping quotes keeps the value from ending the literal, and
    // escaping dollar signs keeps it from starting an embedded expression. A null value passes
    // through, and callers concatenate it as the text null.
    return strValue.replace( "\\", "\\\\" ).replace( "\"", "\\\"" ).replace( "$", "\\$" );
  }

  private String getGosuRelop() {
    // Only EQUAL needs translating, from = to ==; any other operator reaching here, such as <> or
    // >=, uses its display name directly.
    if( getOp().equals( Operator.EQUAL ) ) {
      return "==";
    }
    else {
      return getOp()._strDisplayName;
    }
  }

  public boolean isUnconstrained() {
    return getOp().equals( Operator.UNCONSTRAINED );
  }

  public boolean isNullOp() {
    return getOp().equals( Operator.ISNULL );
  }

  public boolean isNotNullOp() {
    return getOp().equals( Operator.ISNOTNULL );
  }

  /**
   * True only for entity properties whose internal info reports either not a non-denormalized
   * column, array or link, or not searchable. A path without a dot, or a property that is not an
   * entity property, gives false.
   */
  public boolean isVirtual() {
    IPropertyInfo pi = getPropertyInfo();
    return pi instanceof IEntityPropertyInfo &&
      (!InternalMethods.asIEntityPropInfoInternal( (IEntityPropertyInfo)pi ).isNonDenormColumnOrArrayOrLink() ||
       !InternalMethods.asIEntityPropInfoInternal( (IEntityPropertyInfo)pi ).isSearchable());
  }

  private IPropertyInfo getPropertyInfo() {
    // The text before the first dot is resolved as a type name, and everything after it is passed
    // whole as the property name. A path with no dot yields null, which makeExpression treats as a
    // plain, non-entity path.
    int dotIndex = getStrBeanMemberPath().indexOf( '.' );
    if( dotIndex == -1 ) {
      return null; // invalid
    }
    else {
      try {
        IType type = TypeSystem.getByRelativeName( getStrBeanMemberPath().substring( 0, dotIndex ) );
        return type.getTypeInfo().getProperty( getStrBeanMemberPath().subSequence( dotIndex + 1, getStrBeanMemberPath().length() ) );
      }
      catch( ClassNotFoundException e ) {
        // A type-lookup failure is rethrown unchecked, so callers such as makeExpression and
        // isVirtual declare no checked exception.
        throw new RuntimeException( e );
      }
    }
  }

  /**
   * The eleven-operator array is built on the first call, and that same instance is returned
   * afterwards, so every caller shares it.
   */
  public static Operator[] getOperators() {
    if( g_operators == null ) {
      g_operators = new Operator[] {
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

  public static Operator[] getOperators( IType classFilter ) {
    // Strings get every operator, including contains and starts with. Typelists, entity types and
    // boolean-compatible types get only equality and the null tests. Every other type adds the
    // ordering operators but not the string ones. The non-string cases build a new array on each
    // call.
    if( classFilter.equals( JavaTypes.STRING() ) ) {
      return getOperators();
    }
    else if( classFilter instanceof ITypeList || classFilter instanceof IEntityType || TypeUtil.isNominallyOrStructurallyAssignable( JavaTypes.BOOLEAN(),
                                                                                                                                          classFilter ) ) {
      return new Operator[] {
          Operator.UNCONSTRAINED,
          Operator.EQUAL,
          Operator.NOT_EQUAL,
          Operator.ISNULL,
          Operator.ISNOTNULL
      };
    }
    else {
      return new Operator[] {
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
  }

  public String getStrBeanMemberPath() {
    return _strBeanMemberPath;
  }

  public void setStrBeanMemberPath( String strBeanMemberPath ) {
    _strBeanMemberPath = strBeanMemberPath;
  }

  public Operator getOp() {
    return _op;
  }

  public String getStrValue() {
    return _strValue;
  }

  public Object getVirtualValue() {
    return _virtualValue;
  }

  public void setVirtualValue( Object virtualValue ) {
    _virtualValue = virtualValue;
  }

  public boolean isBId() {
    return _bId;
  }

  public void setBId( boolean bId ) {
    _bId = bId;
  }

  /**
   * Operators compare by display name rather than identity, so an instance recreated by
   * deserialization still equals its constant; hashCode hashes the same name to stay consistent
   * with equals.
   */
  public static class Operator implements Serializable {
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

    /**
     * The private constructor limits construction in code to the constants declared above.
     */
    private Operator( String strDisplayName ) {
      _strDisplayName = strDisplayName;
    }

    public String getDisplayName() {
      return _strDisplayName;
    }

    public String toString() {
      return getDisplayName();
    }

    public int hashCode() {
      return _strDisplayName != null ? _strDisplayName.hashCode() : 0;
    }

    public boolean equals( Object o ) {
      if( !(o instanceof Operator) ) {
        return false;
      }
      return ((Operator)o).getDisplayName().equals( getDisplayName() );
    }
  }
}
