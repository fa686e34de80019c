/*
 * Resolves a property name against an entity type into its queryable or database column metadata.
 * getQueryableProperty checks that the type is an entity, strips an optional leading entity name
 * and looks the property up. getProperty calls it and also requires the result to be an
 * IEntityPropertyInfo.
 */
package gw.api.database;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.EvaluationException;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

/**
 * A class to resolve database column information from entity and column name.
 * 
 */
public class PropertyResolver implements IGosuClassObject {
  static {
    Bootstrap.init();
  }

  PropertyResolver() {
    // Static methods
  }

  public static IQueryablePropertyInfo getQueryableProperty(IType entityType, String property) {
    if (!(entityType instanceof IEntityType)) {
      throw new EvaluationException("Type " + entityType + " is not an entity type");
    }
    // A dotted name must be the entity's relative name plus exactly one property. For an entity
    // named Contact, "Contact.Name" becomes "Name", while "Other.Name" or "Contact.A.B" throws.
    int dotIndex = property.indexOf(".");
    if (dotIndex != -1) {
      // the entire path is of the form "Entity.ColName" or just "ColName"
      String colName = property.substring(dotIndex + 1);
      String entName = property.substring(0, dotIndex);
      if (!entName.equals(entityType.getRelativeName()) || colName.indexOf(".") != -1) {
        throw new IllegalArgumentException("Property path must be of the form \"" + entityType.getRelativeName() + ".Property\" or just \"Property\"");
      }
      property = colName;
    }
    IQueryablePropertyInfo ps = ((IEntityType)entityType).getTypeInfo_Entity().getProperty(property);
    // A missing property throws IllegalArgumentException rather than returning null.
    if (ps == null) {
      throw new IllegalArgumentException("Column not found: " + property);
    } else if (!(ps instanceof IQueryablePropertyInfo)) {
      throw new IllegalArgumentException("Column must be a queryable column: " + property);
    }
    return ps;
  }
  
  public static IEntityPropertyInfo getProperty(IType entityType, String property) {
    IQueryablePropertyInfo ps = getQueryableProperty(entityType, property);
    // Queryable properties that are not database columns are rejected here.
    if (ps instanceof IEntityPropertyInfo) {
      return (IEntityPropertyInfo) ps;
    } else {
      throw new IllegalArgumentException("Column must be a database column: " + property);
    }
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

}
