/*
 * Defines a fixed set of comparison operators for search criteria, each looked up by the name used
 * in configuration. Every constant is an anonymous subclass that answers two questions.
 * isSuitableFor says which property types the operator accepts: any type, ordered types (Date or
 * Number) or String. addToRestriction adds the matching comparison to a Restriction. Each
 * constructor registers its instance in a static name map, and get resolves configuration strings
 * through that map.
 */
package com.elnovio.pl.system.service.search.config;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

import java.util.HashMap;
import java.util.Map;

public abstract class MatchType
{

  /**
   * Declared before the constants so that it is already initialised when each constant's
   * constructor registers itself; moved below them, it would be null during registration.
   */
  private static Map _typesByName = new HashMap();

  /**
   * Suitable for every property type.
   */
  public static MatchType EQ = new MatchType("eq")
  {
    public boolean isSuitableFor(IEntityPropertyInfo columnName)
    {
      return true;
    }

    public void addToRestriction(Restriction restriction, IEntityPropertyInfo columnName, Object value)
    {
      // Columns that support linguistic search get a case-insensitive comparison, and the value is
      // then cast to String. Every other property gets plain equality with the value unchanged.
      if (InternalMethods.asIQueryablePropertyInfoInternal(columnName).isColumn() && InternalMethods.asIColumnPropInfoInternal(InternalMethods.asIEntityPropInfoInternal(columnName).asColumn()).isSupportsLinguisticSearch())
      {
        restriction.compareEqualsIgnoreCase(columnName, (String) value, true);
      }
      else
      {
        restriction.compareEquals(columnName, value, true);
      }
    }
  };
  public static MatchType LT = new MatchType("lt")
  {
    public boolean isSuitableFor(IEntityPropertyInfo columnName)
    {
      // LT, LE, GE and GT accept only Date or Number properties.
      return isOrdered(columnName);
    }

    public void addToRestriction(Restriction restriction, IEntityPropertyInfo columnName, Object value)
    {
      restriction.compare(columnName, Relop.LT_RELOP, value, true);
    }
  };
  public static MatchType LE = new MatchType("le")
  {
    public boolean isSuitableFor(IEntityPropertyInfo columnName)
    {
      return isOrdered(columnName);
    }

    public void addToRestriction(Restriction restriction, IEntityPropertyInfo columnName, Object value)
    {
      restriction.compare(columnName, Relop.LE_RELOP, value, true);
    }
  };
  public static MatchType GE = new MatchType("ge")
  {
    public boolean isSuitableFor(IEntityPropertyInfo columnName)
    {
      return isOrdered(columnName);
    }

    public void addToRestriction(Restriction restriction, IEntityPropertyInfo columnName, Object value)
    {
      restriction.compare(columnName, Relop.GE_RELOP, value, true);
    }
  };
  public static MatchType GT = new MatchType("gt")
  {
    public boolean isSuitableFor(IEntityPropertyInfo columnName)
    {
      return isOrdered(columnName);
    }

    public void addToRestriction(Restriction restriction, IEntityPropertyInfo columnName, Object value)
    {
      restriction.compare(columnName, Relop.GT_RELOP, value, true);
    }
  };
  public static MatchType CONTAINS = new MatchType("contains")
  {
    public boolean isSuitableFor(IEntityPropertyInfo columnName)
    {
      // CONTAINS, STARTS_WITH and STARTS_WITH_CASE_SENSITIVE accept only String properties and
      // cast the value to String.
      return isString(columnName);
    }

    public void addToRestriction(Restriction restriction, IEntityPropertyInfo columnName, Object value)
    {
      restriction.compareContains(columnName, (String) value, true, true);
    }
  };
  public static MatchType STARTS_WITH = new MatchType("startsWith")
  {
    public boolean isSuitableFor(IEntityPropertyInfo columnName)
    {
      return isString(columnName);
    }

    public void addToRestriction(Restriction restriction, IEntityPropertyInfo columnName, Object value)
    {
      restriction.compareStartsWith(columnName, (String) value, true, true);
    }
  };
  public static MatchType STARTS_WITH_CASE_SENSITIVE = new MatchType("startsWithCaseSensitive")
  {
    public boolean isSuitableFor(IEntityPropertyInfo columnName)
    {
      return isString(columnName);
    }

    public void addToRestriction(Restriction restriction, IEntityPropertyInfo columnName, Object value)
    {
      // Differs from STARTS_WITH only in passing false instead of true as the third argument.
      restriction.compareStartsWith(columnName, (String) value, false, true);
    }
  };
  private String _name;

  private MatchType(String name)
  {
    _name = name;
    // A repeated name would replace the earlier entry; the constructor is private, so only the
    // constants above are ever registered.
    _typesByName.put(name, this);
  }

  public static MatchType get(String name)
  {
    // An unknown name returns null rather than throwing.
    return (MatchType) _typesByName.get(name);
  }

  public String getName()
  {
    return _name;
  }

  public String toString()
  {
    return "MatchType: " + _name;
  }

  public abstract boolean isSuitableFor(IEntityPropertyInfo columnName);

  public abstract void addToRestriction(Restriction restriction, IEntityPropertyInfo columnName, Object value);

  private static boolean isOrdered(IEntityPropertyInfo columnName)
  {
    IType type = columnName.getFeatureType();
    // Ordered means assignable to Date or to Number; an Integer property passes through NUMBER,
    // while a String property fails both tests.
    return TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.DATE(), type) || TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.NUMBER(), type);
  }

  private static boolean isString(IEntityPropertyInfo columnName)
  {
    IType type = columnName.getFeatureType();
    return TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.STRING(), type);
  }
}
