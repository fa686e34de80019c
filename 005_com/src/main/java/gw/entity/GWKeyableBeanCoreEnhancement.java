/*
 * Static helpers that take a KeyableBean as their first argument. Most turn a property reference
 * into entity or array property info and pass it to the bean's own change-tracking method. The
 * rest copy a bean recursively. Each query reads the property info from the reference and coerces
 * it at runtime to IEntityPropertyInfo or IArrayPropertyInfo when it is not already one. The copy
 * entry points make a shallow copy, then walk its properties and deep-copy the link and array
 * properties a predicate picks, with OwnedArrayFilter as the default predicate. A set of copy IDs
 * and a map from original ID to copy are shared across the recursion.
 */
package gw.entity;

import entity.KeyableBean;

import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.ir.transform.statement.ForEachStatementTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.Returns;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.function.Function1;
import gw.lang.function.IFunction1;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.parser.coercers.TypeVariableCoercer;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.features.IPropertyReference;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GWKeyableBeanCoreEnhancement {
  private static KeyableBean ENHANCED$TYPE;

  static {
    // Runs once when the class is loaded, before any helper here is called.
    GosuClassPathThing.init();
  }

  /**
   * Looks the type up by full name in the "_default_" module on every call; copy uses it as the
   * coercion target and as the array element type.
   */
  private static IType keyableBeanType() {
    return TypeSystem.getByFullName("entity.KeyableBean", "_default_");
  }

  public static boolean isFieldChanged(KeyableBean thisPtr, IPropertyReference ref)
  {
    // A null reference gives null info, which the cast passes on unchanged, so the bean's method
    // receives null.
    IPropertyInfo info = ref == null ? null : ref.getPropertyInfo();
    // The runtime coercion runs only when info is non-null and not already entity property info;
    // otherwise a plain cast is enough.
    return thisPtr.isFieldChanged(!(info instanceof IEntityPropertyInfo) && info != null
        ? (IEntityPropertyInfo) TypeAsTransformer.coerceValue(info,
            TypeSystem.getByFullName("gw.entity.IEntityPropertyInfo", "_default_"), RuntimeCoercer.instance())
        : (IEntityPropertyInfo) info);
  }

  @gw.lang.Deprecated(value="This method does not work for link properties. Please use getOriginalValue(gw.entity.IEntityPropertyInfo) instead.", version="")
  public static Object getOriginalValue(KeyableBean thisPtr, LazyTypeResolver TD, IPropertyReference ref)
  {
    IPropertyInfo info = ref == null ? null : ref.getPropertyInfo();
    Object originalValue = thisPtr.getOriginalValue(!(info instanceof IEntityPropertyInfo) && info != null
        ? (IEntityPropertyInfo) TypeAsTransformer.coerceValue(info,
            TypeSystem.getByFullName("gw.entity.IEntityPropertyInfo", "_default_"), RuntimeCoercer.instance())
        : (IEntityPropertyInfo) info);
    // The bean returns the original value as Object; it is coerced to the type resolved from TD,
    // the caller's type argument.
    return TypeAsTransformer.coerceValue(originalValue, (IType) TD.get(), TypeVariableCoercer.instance());
  }

  public static boolean isArrayElementChanged(KeyableBean thisPtr, IPropertyReference ref)
  {
    IPropertyInfo info = ref == null ? null : ref.getPropertyInfo();
    // Same resolution as above, but the target is array property info, as in the other array
    // helpers below.
    return thisPtr.isArrayElementChanged(!(info instanceof IArrayPropertyInfo) && info != null
        ? (IArrayPropertyInfo) TypeAsTransformer.coerceValue(info,
            TypeSystem.getByFullName("gw.entity.IArrayPropertyInfo", "_default_"), RuntimeCoercer.instance())
        : (IArrayPropertyInfo) info);
  }

  public static Collection getChangedArrayElements(KeyableBean thisPtr, LazyTypeResolver TD, IPropertyReference ref)
  {
    IPropertyInfo info = ref == null ? null : ref.getPropertyInfo();
    return thisPtr.getChangedArrayElements(!(info instanceof IArrayPropertyInfo) && info != null
        ? (IArrayPropertyInfo) TypeAsTransformer.coerceValue(info,
            TypeSystem.getByFullName("gw.entity.IArrayPropertyInfo", "_default_"), RuntimeCoercer.instance())
        : (IArrayPropertyInfo) info);
  }

  public static boolean isArrayElementAddedOrRemoved(KeyableBean thisPtr, IPropertyReference ref)
  {
    IPropertyInfo info = ref == null ? null : ref.getPropertyInfo();
    return thisPtr.isArrayElementAddedOrRemoved(!(info instanceof IArrayPropertyInfo) && info != null
        ? (IArrayPropertyInfo) TypeAsTransformer.coerceValue(info,
            TypeSystem.getByFullName("gw.entity.IArrayPropertyInfo", "_default_"), RuntimeCoercer.instance())
        : (IArrayPropertyInfo) info);
  }

  public static Collection getRemovedArrayElements(KeyableBean thisPtr, LazyTypeResolver TD, IPropertyReference ref)
  {
    IPropertyInfo info = ref == null ? null : ref.getPropertyInfo();
    return thisPtr.getRemovedArrayElements(!(info instanceof IArrayPropertyInfo) && info != null
        ? (IArrayPropertyInfo) TypeAsTransformer.coerceValue(info,
            TypeSystem.getByFullName("gw.entity.IArrayPropertyInfo", "_default_"), RuntimeCoercer.instance())
        : (IArrayPropertyInfo) info);
  }

  public static Collection getAddedArrayElements(KeyableBean thisPtr, LazyTypeResolver TD, IPropertyReference ref)
  {
    IPropertyInfo info = ref == null ? null : ref.getPropertyInfo();
    return thisPtr.getAddedArrayElements(!(info instanceof IArrayPropertyInfo) && info != null
        ? (IArrayPropertyInfo) TypeAsTransformer.coerceValue(info,
            TypeSystem.getByFullName("gw.entity.IArrayPropertyInfo", "_default_"), RuntimeCoercer.instance())
        : (IArrayPropertyInfo) info);
  }

  @Returns("A copy of the current bean and a deep copy of all owned array elements")
  public static KeyableBean copy(KeyableBean thisPtr)
  {
    // The filter is built before the null check, so a null bean still ends in the
    // NullPointerException below.
    OwnedArrayFilter ownedArrays = new OwnedArrayFilter(thisPtr);
    if (thisPtr == null) {
      throw new NullPointerException();
    }
    // The filter answers true only for owned array properties, so those are the only ones
    // deep-copied.
    return copy(thisPtr, ownedArrays);
  }

  @Returns("A copy of the current bean and a deep copy of all properties where shouldCopy(<Property>) returns true.")
  public static KeyableBean copy(KeyableBean thisPtr, IFunction1 shouldCopy)
  {
    // A fresh, empty set and map are used, so each top-level call builds its own copy graph.
    return copy(thisPtr, new HashSet(), new HashMap(), shouldCopy);
  }

  // newBeans holds the IDs of the copies made so far; newBeanMap maps each original's ID to its copy.
  static KeyableBean copy(KeyableBean thisPtr, Set newBeans, Map newBeanMap, IFunction1 shouldCopy)
  {
    // If this original was already copied in this run, that copy is returned, so shared or cyclic
    // references resolve to one copy and the recursion stops.
    KeyableBean bean = (KeyableBean) newBeanMap.get(thisPtr == null ? null : thisPtr.getID());
    if (bean == null) {
      Bean shallowCopy = thisPtr.shallowCopy();
      bean = !(shallowCopy instanceof KeyableBean) && shallowCopy != null
          ? (KeyableBean) TypeAsTransformer.coerceValue(shallowCopy, keyableBeanType(), RuntimeCoercer.instance())
          : (KeyableBean) shallowCopy;
      // The copy's ID is recorded before its properties are walked, so the array loop can
      // recognise beans that are themselves copies from this run.
      newBeans.add(bean == null ? null : bean.getID());
      // The mapping is stored before recursing, so a child that links back to this original
      // receives this copy instead of recursing forever.
      newBeanMap.put(thisPtr == null ? null : thisPtr.getID(), bean);

      // Properties are listed from the copy's runtime type but their values are read from the
      // original.
      IType type = bean == null ? TypeSystem.get(void.class) : GosuRuntimeMethods.typeof(bean);
      ITypeInfo typeInfo = type == null ? null : type.getTypeInfo();
      Iterator iterator = ForEachStatementTransformer.makeIterator(typeInfo == null ? null : typeInfo.getProperties(), true);
      if (iterator != null) {
        while (iterator.hasNext()) {
          IPropertyInfo epi = (IPropertyInfo) iterator.next();
          // The predicate is asked only about link properties here; a null or false answer leaves
          // the link as the shallow copy set it.
          Boolean copyLink = epi instanceof ILinkPropertyInfo ? (Boolean) shouldCopy.invoke((ILinkPropertyInfo) epi) : null;
          if (epi instanceof ILinkPropertyInfo && copyLink != null && copyLink.booleanValue()) {
            Object value = epi.getAccessor().getValue(thisPtr);
            KeyableBean child = !(value instanceof KeyableBean) && value != null
                ? (KeyableBean) TypeAsTransformer.coerceValue(value, keyableBeanType(), RuntimeCoercer.instance())
                : (KeyableBean) value;
            KeyableBean copy = child == null ? null : copy(child, newBeans, newBeanMap, shouldCopy);
            // A null link on the original is written as null on the copy.
            bean.setFieldValue(epi.getName(), copy);
          } else if (epi instanceof IArrayPropertyInfo) {
            // Array properties ask the predicate separately; a false or null answer keeps whatever
            // array the shallow copy produced.
            Boolean copyArray = (Boolean) shouldCopy.invoke((IArrayPropertyInfo) epi);
            if (copyArray != null && copyArray.booleanValue()) {
              // The original's array is coerced to KeyableBean[]; a null array leads to an empty
              // array on the copy.
              KeyableBean[] children = (KeyableBean[]) TypeAsTransformer.coerceValue(epi.getAccessor().getValue(thisPtr),
                  keyableBeanType().getArrayType(), RuntimeCoercer.instance());
              ArrayList copiedChildren = new ArrayList();
              if (children != null) {
                for (KeyableBean child : children) {
                  // Example: if the original's array holds a bean whose ID belongs to a copy
                  // already made in this run, that bean is left out rather than copied again.
                  if (!newBeans.contains(child == null ? null : child.getID())) {
                    copiedChildren.add(copy(child, newBeans, newBeanMap, shouldCopy));
                  }
                }
              }
              LazyTypeResolver elementType = new LazyTypeResolver(GWKeyableBeanCoreEnhancement::keyableBeanType);
              // The copied children become a KeyableBean[] typed through the lazily resolved
              // element type, replacing the array on the copy.
              bean.setFieldValue(epi.getName(), (KeyableBean[]) CoreIterableEnhancement.toTypedArray(copiedChildren, elementType));
            }
          }
        }
      }
    }
    // Either the copy found in the map or the one just built and filled.
    return bean;
  }

  public static class OwnedArrayFilter extends Function1 {

    static {
      GosuClassPathThing.init();
    }

    // The enclosing bean is passed in but not needed to decide which properties to copy.
    public OwnedArrayFilter(KeyableBean thisPtr) {
    }

    @Override
    public final Object invoke(Object arg0) {
      // A non-entity argument fails this cast with ClassCastException; the result is a Boolean
      // that is true only for owned arrays.
      IEntityPropertyInfo epi = (IEntityPropertyInfo) arg0;
      return epi instanceof IArrayPropertyInfo && ((IArrayPropertyInfo) epi).isOwned();
    }
  }
}
