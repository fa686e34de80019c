/*
 * Answers, for a Gx XML layer, which types and properties track changes, and supplies change
 * flags, identities and property values for entity objects. Each method resolves the type, by name
 * or from the object, and acts only when it is an IEntityType. Anything else is reported as not
 * change aware, unchanged, its own identity or its plain property value. isChangeAwareInner holds
 * the one rule for which entity properties count, and both the property check and isChanged use
 * it. Array properties are handed out as a wrapper that reads added, removed and changed elements
 * from the bean.
 */
package com.elnovio.pl.xml.gx;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.internal.xml.gx.GxArrayWrapper;
import gw.internal.xml.gx.GxChangeAwareService;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.TypeRef;
import gw.xml.TypeRefProperty;

import java.util.ArrayList;
import java.util.Iterator;

public class PLGxChangeAwareService implements GxChangeAwareService {

  @Override
  public boolean isChangeAware(TypeRef typeRef) {
    IType baseType = TypeSystem.getByFullNameIfValid(typeRef.getName());
    return baseType instanceof IEntityType;
  }

  @Override
  public boolean isChangeAware(TypeRef typeRef, TypeRefProperty typeRefProp) {
    IType baseType = TypeSystem.getByFullNameIfValid(typeRef.getName());
    if (baseType instanceof IEntityType) {
      // The property is looked up by its Gx name, and anything that is not an IEntityPropertyInfo
      // falls through to false.
      IPropertyInfo propertyInfo = baseType.getTypeInfo().getProperty(typeRefProp.getName());
      if (propertyInfo instanceof IEntityPropertyInfo) {
        IEntityPropertyInfo epi = (IEntityPropertyInfo) propertyInfo;
        if (isChangeAwareInner(epi)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Checked in order: a database column, an array, an edge or one-to-one link, or a monetary
   * amount gives true; other link kinds fall through to the monetary check.
   */
  private boolean isChangeAwareInner(IEntityPropertyInfo epi) {
    if (epi.isColumnInDb()) {
      return true;
    }

    if (InternalMethods.asIQueryablePropertyInfoInternal(epi).isArray()) {
      return true;
    }
    if (InternalMethods.asIQueryablePropertyInfoInternal(epi).isLink()) {
      if (InternalMethods.asIEntityPropInfoInternal(epi).asLink().isEdgeLink()) {
        return true;
      }
      if (InternalMethods.asIEntityPropInfoInternal(epi).asLink().isOneToOneLink()) {
        return true;
      }
    }
    if (epi instanceof IMonetaryAmountPropertyInfo) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isChanged(Object entity, TypeRefProperty prop) {
    IType baseType = TypeSystem.getFromObject(entity);
    if (baseType instanceof IEntityType) {
      IPropertyInfo propertyInfo = baseType.getTypeInfo().getProperty(prop.getName());
      if (propertyInfo instanceof IEntityPropertyInfo) {
        IEntityPropertyInfo epi = (IEntityPropertyInfo) propertyInfo;
        // Because of the && order, isFieldChanged is only asked about change-aware properties; the
        // cast relies on entity-typed objects being KeyableBean instances.
        return isChangeAwareInner(epi) && (((KeyableBean) entity).isFieldChanged(epi));
      }
    }
    return false;
  }

  @Override
  public Object getIdentity(Object entity) {
    IType baseType = TypeSystem.getFromObject(entity);
    if (baseType instanceof IEntityType) {
      return ((KeyableBean) entity).getID();
    }
    return entity;
  }

  @Override
  public Object getPropertyValue(Object entity, TypeRefProperty prop) {
    // Read first so that non-entity objects and non-array properties get the plain value; for
    // array properties it is replaced by the wrapper.
    Object value = prop.getValue(entity);
    IType baseType = TypeSystem.getFromObject(entity);
    if (baseType instanceof IEntityType) {
      KeyableBean keyableBean = (KeyableBean) entity;
      IPropertyInfo propertyInfo = baseType.getTypeInfo().getProperty(prop.getName());
      if (propertyInfo instanceof IArrayPropertyInfo) {
        IArrayPropertyInfo arrayProp = (IArrayPropertyInfo) propertyInfo;
        return new PLGxArrayWrapper(keyableBean, arrayProp);
      }
    }
    return value;
  }

  private static class PLGxArrayWrapper implements GxArrayWrapper {

    private final KeyableBean _bean;
    private final IArrayPropertyInfo _arrayProp;

    public PLGxArrayWrapper(KeyableBean bean, IArrayPropertyInfo arrayProp) {
      _bean = bean;
      _arrayProp = arrayProp;
    }

    @Override
    public Iterable<Object> getAddedEntries() {
      // Each accessor copies the bean's element collection into a new list, so the caller iterates
      // a snapshot taken at call time.
      return new ArrayList<Object>(_bean.getAddedArrayElements(_arrayProp));
    }

    @Override
    public Iterable<Object> getRemovedEntries() {
      return new ArrayList<Object>(_bean.getRemovedArrayElements(_arrayProp));
    }

    @Override
    public Iterator<Object> iterator() {
      return new ArrayList<Object>(_bean.getChangedArrayElements(_arrayProp)).iterator();
    }
  }
}
