package com.elnovio.pl.system.service.search.config;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Restriction;

import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.util.HashMap;
import java.util.Map;

/**
* This class implements the different ways of matching entity properties
* against a criterion
*/
public abstract class MatchType
{
  // Must be initialized before the match type constants below register themselves
  private static Map _typesByName = new HashMap();

  /**
   * @param name the name of the match type ("contains", "gt", etc)
   * @return the corresponding match type
   */
  public static MatchType get(final String name) {
    // Lookup is by exact, case-sensitive name, for example "startsWith". Unknown names give null.
    return (MatchType) _typesByName.get(name);
  }

  /**
   * @return the name of this match type
   */
  public String getName()
  {
    return _name;
  }

  /**
   * @return a description containing the name of this match type
   */
  public String toString()
  {
    return "MatchType: " + _name;
  }

  /**
   * Checks whether the match type is suitable for the property
   * @param property the property to match against
   * @return true if the match type is suitable for the entity property
   */
  public abstract boolean isSuitableFor(IEntityPropertyInfo property);

  /**
   * Adds this match restriction to a restriction
   * @param restriction the restriction being built
   * @param property the database property to match against
   * @param value the value to match against
   */
  public abstract void
  addToRestriction(Restriction restriction,
                   IEntityPropertyInfo property,
                   Object value);

  /**
   * Each constant registers itself under its name. The constructor is private, so only the
   * constants below exist, and a repeated name would replace the earlier entry.
   */
  private MatchType(final String name) {
    _name = name;
    _typesByName.put(name, this);
  }

  /**
   * Ordered means the feature type is a Date or a Number. Only such properties are suitable for
   * lt, le, ge and gt.
   */
  private static boolean isOrdered(IEntityPropertyInfo property)
  {
    IType type = property.getFeatureType();
    return IJavaType.DATE.isAssignableFrom(type) ||
    IJavaType.NUMBER.isAssignableFrom(type);
  }

  private static boolean isString(IEntityPropertyInfo property)
  {
    IType type = property.getFeatureType();
    return IJavaType.STRING.isAssignableFrom(type);
  }
  /**
   * Equality is allowed on every property type.
   */
  public static MatchType EQ = new MatchType("eq") {
    public boolean isSuitableFor(IEntityPropertyInfo property) {
      return true;
    }
    public void addToRestriction(Restriction restriction,
                                 IEntityPropertyInfo property, Object value) {
      // Columns that support linguistic search are compared ignoring case, and here the value is
      // cast to String.
      if (property.isColumn() && property.asColumn().isSupportsLinguisticSearch()) {
        restriction.compareEqualsIgnoreCase(property, (String) value, true);
      } else {
        restriction.compareEquals(property, value, true);
      }
    }
  };
  public static MatchType LT = new MatchType("lt") {
    public boolean isSuitableFor(IEntityPropertyInfo property) {
      return isOrdered(property);
    }
    public void addToRestriction(Restriction restriction,
                                 IEntityPropertyInfo property, Object value) {
      restriction.compare(property, Relop.LT_RELOP, value, true);
    }
  };
  public static MatchType LE = new MatchType("le") {
    public boolean isSuitableFor(IEntityPropertyInfo property) {
      return isOrdered(property);
    }
    public void addToRestriction(Restriction restriction,
                                 IEntityPropertyInfo property, Object value) {
      restriction.compare(property, Relop.LE_RELOP, value, true);
    }
  };
  public static MatchType GE = new MatchType("ge") {
    public boolean isSuitableFor(IEntityPropertyInfo property) {
      return isOrdered(property);
    }
    public void addToRestriction(Restriction restriction,
                                 IEntityPropertyInfo property, Object value) {
      restriction.compare(property, Relop.GE_RELOP, value, true);
    }
  };
  public static MatchType GT = new MatchType("gt") {
    public boolean isSuitableFor(IEntityPropertyInfo property) {
      return isOrdered(property);
    }
    public void addToRestriction(Restriction restriction,
                                 IEntityPropertyInfo property, Object value) {
      restriction.compare(property, Relop.GT_RELOP, value, true);
    }
  };
  /**
   * Contains and startsWith are limited to string properties because the value is cast to String.
   */
  public static MatchType CONTAINS = new MatchType("contains") {
    public boolean isSuitableFor(IEntityPropertyInfo property) {
        return isString(property);
    }
    public void addToRestriction(Restriction restriction,
                                 IEntityPropertyInfo property, Object value) {
      restriction.compareContains(property, (String) value, true, true);
    }
  };
  public static MatchType STARTS_WITH = new MatchType("startsWith") {
    public boolean isSuitableFor(IEntityPropertyInfo property) {
        return isString(property);
    }
    public void addToRestriction(Restriction restriction,
                                 IEntityPropertyInfo property, Object value) {
      restriction.compareStartsWith(property, (String) value, true, true);
    }
  };
  private String _name;
}
