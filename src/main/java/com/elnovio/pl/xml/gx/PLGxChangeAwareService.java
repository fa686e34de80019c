/*
 * Decides, for the GX XML layer, which types and properties are change-aware, and supplies
 * changed-state, identity and property values for entity objects. Each method resolves the type
 * through TypeSystem. A property qualifies only when its type is an entity type and the property
 * is an IEntityPropertyInfo; isChangeAwareInner then applies the rules. isChanged combines those
 * rules with the bean's own changed flag. getIdentity maps entities to their ID, and
 * getPropertyValue replaces entity array values with a PLGxArrayWrapper that exposes current,
 * added and removed elements.
 */
package com.elnovio.pl.xml.gx;

import com.google.common.collect.ImmutableList;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public class PLGxChangeAwareService implements GxChangeAwareService {
  @Override
  public boolean isChangeAware(TypeRef typeRef) {
    // A name that resolves to null or to a non-entity type fails the instanceof test, so the
    // result is false.
    final IType type = TypeSystem.getByFullNameIfValid(typeRef.getName());
    return type instanceof IEntityType;
  }

  @Override
  public boolean isChangeAware(TypeRef typeRef, TypeRefProperty typeRefProperty) {
    final IType type = TypeSystem.getByFullNameIfValid(typeRef.getName());
    if (type instanceof IEntityType) {
      // The property is looked up by name on the entity's type info; a missing property or one
      // that is not an IEntityPropertyInfo falls through to false.
      final IPropertyInfo pi = type.getTypeInfo().getProperty(typeRefProperty.getName());
      if (pi instanceof IEntityPropertyInfo) {
        final IEntityPropertyInfo epi = (IEntityPropertyInfo) pi;
        return isChangeAwareInner(epi);
      }
    }
    return false;
  }

  /**
   * Checks run in order and return true at the first match: a database column, an array, an edge
   * link or one-to-one link, then a monetary amount; any other entity property is not
   * change-aware.
   */
  private boolean isChangeAwareInner(IEntityPropertyInfo epi) {
    if (InternalMethods.asIEntityPropInfoInternal(epi).isColumnInDb()) { // every column on entities is changeable
      return true;
    }
    if (InternalMethods.asIQueryablePropertyInfoInternal(epi).isArray()) { // every array is changeable
      return true;
    }
    // A link that is neither an edge link nor one-to-one does not return here and still gets the
    // monetary-amount check below.
    if (InternalMethods.asIQueryablePropertyInfoInternal(epi).isLink()) {
      if (InternalMethods.asIEntityPropInfoInternal(epi).asLink().isEdgeLink()) { // every EdgeLink is changeable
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
  public boolean isChanged(Object obj, TypeRefProperty typeRefProperty) {
    final IType type = TypeSystem.getFromObject(obj);
    if (type instanceof IEntityType) {
      final IPropertyInfo pi = type.getTypeInfo().getProperty(typeRefProperty.getName());
      if (pi instanceof IEntityPropertyInfo) {
        final IEntityPropertyInfo epi = (IEntityPropertyInfo) pi;
        // Short-circuiting means isFieldChanged is only asked about change-aware properties; the
        // cast throws ClassCastException if an entity-typed object is not a KeyableBean.
        return isChangeAwareInner(epi) && ((KeyableBean)obj).isFieldChanged(epi);
      }
    }
    return false;
  }

  @Override
  public Object getIdentity(Object obj) {
    final IType type = TypeSystem.getFromObject(obj);
    if (type instanceof IEntityType) {
      // Entities are identified by their ID; any other object, null included in the fall-through
      // path, serves as its own identity.
      return ((KeyableBean)obj).getID();
    }
    return obj;
  }

  /**
   * Binds one array property to one bean. iterator reads the property's current value on every
   * call, while the added and removed entries come from the bean's change tracking.
   */
  private static class PLGxArrayWrapper implements GxArrayWrapper {
    private final KeyableBean _bean;
    private final IArrayPropertyInfo _arrayProp;

    public PLGxArrayWrapper(KeyableBean bean, IArrayPropertyInfo arrayProp) {
      _bean = bean;
      _arrayProp = arrayProp;
    }

    @Override
    public Iterable<Object> getAddedEntries() {
      // Copied into an immutable snapshot, so later changes to the bean do not alter a list
      // already returned.
      return ImmutableList.copyOf(_bean.getAddedArrayElements(_arrayProp));
    }

    @Override
    public Iterable<Object> getRemovedEntries() {
      return ImmutableList.copyOf(_bean.getRemovedArrayElements(_arrayProp));
    }

    @Override
    public Iterator<Object> iterator() {
      final Object array = _arrayProp.getAccessor().getValue(_bean);
      // A null array value yields an empty iterator instead of a NullPointerException.
      if(array == null){
        return Collections.emptyList().iterator();
      }
      // The cast assumes the accessor returns an Object[]; Arrays.asList views that array without
      // copying it.
      return Arrays.asList((Object[]) array).iterator();
    }
  }

  @Override
  public Object getPropertyValue(Object obj, TypeRefProperty typeRefProperty) {
    // This plain value is returned for non-entity objects and non-array properties; for entity
    // array properties it is discarded in favour of the wrapper.
    final Object value = typeRefProperty.getValue(obj);
    final IType type = TypeSystem.getFromObject(obj);
    if (type instanceof IEntityType) {
      final KeyableBean bean = (KeyableBean)obj;
      final IPropertyInfo pi = type.getTypeInfo().getProperty(typeRefProperty.getName());
      if (pi instanceof IArrayPropertyInfo) {
        final IArrayPropertyInfo arrayProp = (IArrayPropertyInfo) pi;
        return new PLGxArrayWrapper(bean, arrayProp);
      }
    }
    return value;
  }

}
