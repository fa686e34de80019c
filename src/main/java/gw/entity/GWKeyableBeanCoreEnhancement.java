package gw.entity;

import entity.KeyableBean;

import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.ir.transform.statement.ForEachStatementTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.Returns;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.function.IFunction1;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.parser.coercers.TypeVariableCoercer;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.features.IPropertyReference;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import manifold.internal.runtime.Bootstrap;

/**
 * Convenience methods for working with Beans in general.
 */
public class GWKeyableBeanCoreEnhancement
{
  public GWKeyableBeanCoreEnhancement() {}
  private static KeyableBean ENHANCED$TYPE;
  static {
    // Runs once when this class loads, before any static method here can execute.
    Bootstrap.init();
  }
  /**
   * Resolves the KeyableBean type on demand, so typing the copied arrays below doesn't resolve it
   * at class load.
   */
  private static IType itype$0() {
    return TypeSystem.getByFullName("entity.KeyableBean","_default_");
  }

  /**
   * Returns a shallow copy of the bean and copies all links and kids as specified in the filter.
   *
   * @Returns A copy of the current bean and a deep copy of all properties where shouldCopy(<Property>) returns true.
   */
  @Returns("A copy of the current bean and a deep copy of all properties where shouldCopy(<Property>) returns true.")
  public static KeyableBean copy(KeyableBean $this, IFunction1<java.lang.Boolean,IEntityPropertyInfo> shouldCopy) {
    // Each top-level copy starts with empty tracking, so no bean copied by an earlier call is
    // reused.
    return copy(
      $this,
      new HashSet<Key>(),
      new HashMap<Key, KeyableBean>(),
      shouldCopy
    );
  }

  /**
   * Copies one bean, then recursively copies the links and arrays that shouldCopy accepts.
   * newBeanMap maps an original's key to its copy, so a bean reached twice, including through a
   * cycle, yields one shared copy. newBeans holds the keys of the copies made in this run.
   */
  static KeyableBean copy(
    KeyableBean $this,
    Set<Key> newBeans,
    Map<Key, KeyableBean> newBeanMap,
    IFunction1<java.lang.Boolean,IEntityPropertyInfo> shouldCopy
  ) {
    // A bean already copied in this run is returned as is, and its properties are not walked
    // again.
    KeyableBean bean = newBeanMap.get( $this == null ? null : $this.getID() );
    if( bean == null ) {
      // $this must be non-null from here on; only the lookup above tolerates null.
      Bean shallowCopy = $this.shallowCopy();
      // A shallow copy that isn't already a KeyableBean is coerced to one at runtime.
      bean = !(shallowCopy instanceof KeyableBean) && shallowCopy != null
                   ? (KeyableBean) TypeAsTransformer.coerceValue( shallowCopy, TypeSystem.getByFullName("entity.KeyableBean","_default_"), RuntimeCoercer.instance() )
                   : (KeyableBean) shallowCopy;
      Key beanKey = bean == null ? null : bean.getID();
      newBeans.add( beanKey );
      Key key = $this == null ? null : $this.getID();
      // Recorded before any property is visited, so a link leading back to $this during the
      // recursion finds this copy and stops.
      newBeanMap.put( key, bean );
    } else {
      return bean;
    }
    final KeyableBean bean1 = bean;
    // Properties come from the copy's runtime type, but every value below is read from the
    // original $this.
    final IType type1 = (bean1 == null ? TypeSystem.get( Void.TYPE ) : GosuRuntimeMethods.typeof( bean1 ));
    final ITypeInfo typeInfo = type1 == null ? null : type1.getTypeInfo();
    final List<? extends IPropertyInfo> properties = typeInfo == null ? null : typeInfo.getProperties();
    Iterator it2 = ForEachStatementTransformer.makeIterator( properties, true );
    if( it2 != null ) {
      while( it2.hasNext() ) {
        final IPropertyInfo epi = (IPropertyInfo) it2.next();
        if (epi instanceof ILinkPropertyInfo) {
          final ILinkPropertyInfo linkInfo = (ILinkPropertyInfo) epi;
          // A null answer from shouldCopy counts as false.
          final Boolean copyLink = shouldCopy.invoke( linkInfo );
          if( copyLink != null && copyLink.booleanValue() ) {
            final IPropertyAccessor accessor = linkInfo.getAccessor();
            final Object value = accessor.getValue( $this );
            final KeyableBean child = !(value instanceof KeyableBean) && value != null
              ? (KeyableBean) TypeAsTransformer.coerceValue( value, TypeSystem.getByFullName("entity.KeyableBean","_default_"), RuntimeCoercer.instance() )
              : (KeyableBean) value;
            // A null link stays null on the copy.
            KeyableBean childCopy = null;
            if( child != null ) {
              childCopy = copy(
                child,
                newBeans,
                newBeanMap,
                shouldCopy
              );
            }
            bean1.setFieldValue( linkInfo.getName(), childCopy );
            // Only a copied link skips the array check. A link that shouldCopy rejects keeps the
            // value the shallow copy gave it.
            continue;
          }
        }
        if (epi instanceof IArrayPropertyInfo) {
          final IArrayPropertyInfo arrayInfo = (IArrayPropertyInfo) epi;
          final Boolean copyArray = shouldCopy.invoke( arrayInfo );
          if( copyArray != null && copyArray.booleanValue() ) {
            // Reads the original's array and coerces it to KeyableBean[], which may be null.
            final KeyableBean[] childBeans = (KeyableBean[]) TypeAsTransformer.coerceValue(
              arrayInfo.getAccessor().getValue( $this ),
              TypeSystem.getByFullName("entity.KeyableBean","_default_").getArrayType(),
              RuntimeCoercer.instance()
            );
            List<KeyableBean> childClones = new ArrayList<KeyableBean>();
            {
              final KeyableBean[] iterable = childBeans;
              final int iterable_length;
              int iterable_i;
              KeyableBean cb;
              // A null array gives -1, so the loop runs zero times and the copy gets an empty
              // array.
              iterable_length = (iterable == null ? -1 : iterable.length);
              for( iterable_i = 0; iterable_i < iterable_length; iterable_i++ ) {
                cb = iterable[ iterable_i ];
                // Elements whose key is already among the copies made in this run are left out of
                // the new array.
                if( !newBeans.contains( cb == null ? null : cb.getID() ) ) {
                  childClones.add(
                    copy(
                      cb,
                      newBeans,
                      newBeanMap,
                      shouldCopy
                    )
                  );
                }
              }
            }
            // Replaces the whole array field on the copy. For example, three originals with one
            // already among the copies leave two elements.
            bean1.setFieldValue( arrayInfo.getName(), (KeyableBean[]) CoreIterableEnhancement.toTypedArray(
              childClones,
              new LazyTypeResolver( () -> itype$0() )
            ) );
          }
        }
      }
    }
    return bean1;
  }
  /**
   * Returns whether a field has been changed.
   *
   * @Param property a property reference to a field of the current bean
   * @Returns True if the bean's property is changed; False otherwise
   */
  public static boolean isFieldChanged(final KeyableBean $this, final IPropertyReference<KeyableBean, java.lang.Object> property) {
    // A null reference passes null on. A property info that isn't an entity property info is
    // coerced at runtime before the bean is asked.
    IPropertyInfo info = property == null ? null : property.getPropertyInfo();
    return $this.isFieldChanged( !(info instanceof IEntityPropertyInfo) && info != null ? (IEntityPropertyInfo) TypeAsTransformer.coerceValue(info, TypeSystem.getByFullName("gw.entity.IEntityPropertyInfo","_default_"), RuntimeCoercer.instance()) : (IEntityPropertyInfo) info );
  }
  /**
   * Returns the original unmodified value of this property, i.e. the value it had before the current modifications.
   *
   * @deprecated This method does not work for link properties. Please use getOriginalValue(gw.entity.IEntityPropertyInfo) instead.
   * @Param property a property reference to a field of the current bean
   * @Returns The value this property had before the current modifications
   */
  @gw.lang.Deprecated(value = "This method does not work for link properties. Please use getOriginalValue(gw.entity.IEntityPropertyInfo) instead.", version = "")
  @SuppressWarnings(value = "unchecked")
  public static <T> T getOriginalValue(final KeyableBean $this, LazyTypeResolver typeT, final IPropertyReference<KeyableBean, T> property) {
    IPropertyInfo info = property == null ? null : property.getPropertyInfo();
    // Same resolution as isFieldChanged; the bean returns the value untyped.
    Object originalValue = $this.getOriginalValue( !(info instanceof IEntityPropertyInfo) && info != null ? (IEntityPropertyInfo) TypeAsTransformer.coerceValue(info, TypeSystem.getByFullName("gw.entity.IEntityPropertyInfo","_default_"), RuntimeCoercer.instance()) : (IEntityPropertyInfo) info );
    // typeT is the type of T resolved at the call-site
    IType typeOfT = typeT.get();
    // The erased (T) cast checks nothing, so the value is coerced to the caller's T first.
    return (T) TypeAsTransformer.coerceValue( originalValue,
      typeOfT,
      TypeVariableCoercer.instance()
    );
  }
  /**
   * Signifies whether the array has been changed as a whole or any of its elements have been changed.
   *
   * @Param property a property reference to a field of the current bean
   * @Returns True if there is a single element changed in the array
   */
  public static boolean isArrayElementChanged(final KeyableBean $this, final IPropertyReference<KeyableBean, java.lang.Object[]> property) {
    // A null reference passes null on; other infos are coerced to an array property info before
    // the bean is asked.
    IPropertyInfo info = property == null ? null : property.getPropertyInfo();
    return $this.isArrayElementChanged( !(info instanceof IArrayPropertyInfo) && info != null ? (IArrayPropertyInfo) TypeAsTransformer.coerceValue(info, TypeSystem.getByFullName("gw.entity.IArrayPropertyInfo","_default_"), RuntimeCoercer.instance()) : (IArrayPropertyInfo) info );
  }
  /**
   * Gets the collection of all array elements that have been changed.
   *
   * @Param property a property reference to a field of the current bean
   * @Returns The collection of all elements that have been changed.
   */
  @SuppressWarnings(value = "unchecked")
  public static <T> java.util.Collection<T> getChangedArrayElements(final KeyableBean $this, LazyTypeResolver typeT, final IPropertyReference<KeyableBean, java.lang.Object> property) {
    IPropertyInfo info = property == null ? null : property.getPropertyInfo();
    Collection changedArrayElements = $this.getChangedArrayElements( !(info instanceof IArrayPropertyInfo) && info != null ? (IArrayPropertyInfo) TypeAsTransformer.coerceValue(info, TypeSystem.getByFullName("gw.entity.IArrayPropertyInfo","_default_"), RuntimeCoercer.instance()) : (IArrayPropertyInfo) info );
    // A Collection or null is returned unchanged, and typeT is only read otherwise.
    if ((changedArrayElements instanceof java.util.Collection) || changedArrayElements == null) {
      return (java.util.Collection<T>) changedArrayElements;
    } else {
      // typeT is the type of T resolved at the call-site
      IType javaUtilCollection = TypeSystem.getByFullName("java.util.Collection","_default_");
      IType typeOfT = typeT.get();
      // Coerces to Collection<T>, with T taken from typeT.
      return (java.util.Collection<T>) TypeAsTransformer.coerceValue( changedArrayElements,
        javaUtilCollection.getParameterizedType( typeOfT ),
        RuntimeCoercer.instance()
      );
    }
  }
  /**
   * Signifies whether a new element has been added to or removed from the array with respect to the pre-modification state.
   *
   * @Param property a property reference to a field of the current bean
   * @Returns True if elements have been added to or removed from the array
   */
  public static boolean isArrayElementAddedOrRemoved(final KeyableBean $this, final IPropertyReference<KeyableBean, java.lang.Object[]> property) {
    // Same resolution as isArrayElementChanged.
    IPropertyInfo info = property == null ? null : property.getPropertyInfo();
    return $this.isArrayElementAddedOrRemoved( !(info instanceof IArrayPropertyInfo) && info != null ? (IArrayPropertyInfo) TypeAsTransformer.coerceValue(info, TypeSystem.getByFullName("gw.entity.IArrayPropertyInfo","_default_"), RuntimeCoercer.instance()) : (IArrayPropertyInfo) info );
  }
  /**
   * Gets the collection of all array elements that have been removed from the array with respect to the pre-modification state.
   *
   * @Param property a property reference to a field of the current bean
   * @Returns Collection of all elements that have been removed from the array.
   */
  @SuppressWarnings(value = "unchecked")
  public static <T> java.util.Collection<T> getRemovedArrayElements(final KeyableBean $this, LazyTypeResolver typeT, final IPropertyReference<KeyableBean, java.lang.Object> property) {
    IPropertyInfo info = property == null ? null : property.getPropertyInfo();
    Collection removedArrayElements = $this.getRemovedArrayElements( !(info instanceof IArrayPropertyInfo) && info != null ? (IArrayPropertyInfo) TypeAsTransformer.coerceValue(info, TypeSystem.getByFullName("gw.entity.IArrayPropertyInfo","_default_"), RuntimeCoercer.instance()) : (IArrayPropertyInfo) info );
    // A Collection or null is returned unchanged; otherwise it is coerced to Collection<T>.
    if ((removedArrayElements instanceof java.util.Collection) || removedArrayElements == null) {
      return (java.util.Collection<T>) removedArrayElements;
    } else {
      // typeT is the type of T resolved at the call-site
      IType javaUtilCollection = TypeSystem.getByFullName("java.util.Collection","_default_");
      IType typeOfT = typeT.get();
      return (java.util.Collection<T>) TypeAsTransformer.coerceValue( removedArrayElements,
        javaUtilCollection.getParameterizedType( typeOfT ),
        RuntimeCoercer.instance()
      );
    }
  }
  /**
   * Gets the collection of all array elements that have been added to the array with respect to the pre-modification state.
   *
   * @Param property a property reference to a field of the current bean
   * @Returns The collection of all array elements that have been added to the array.
   */
  @SuppressWarnings(value = "unchecked")
  public static <T> java.util.Collection<T> getAddedArrayElements(final KeyableBean $this, LazyTypeResolver typeT, final IPropertyReference<KeyableBean, java.lang.Object> property) {
    IPropertyInfo info = property == null ? null : property.getPropertyInfo();
    Collection addedArrayElements = $this.getAddedArrayElements( !(info instanceof IArrayPropertyInfo) && info != null ? (IArrayPropertyInfo) TypeAsTransformer.coerceValue(info, TypeSystem.getByFullName("gw.entity.IArrayPropertyInfo","_default_"), RuntimeCoercer.instance()) : (IArrayPropertyInfo) info );
    // A Collection or null is returned unchanged; otherwise it is coerced to Collection<T>.
    if ((addedArrayElements instanceof java.util.Collection) || addedArrayElements == null) {
      return (java.util.Collection<T>) addedArrayElements;
    } else {
      // typeT is the type of T resolved at the call-site
      IType javaUtilCollection = TypeSystem.getByFullName("java.util.Collection","_default_");
      IType typeOfT = typeT.get();
      return (java.util.Collection<T>) TypeAsTransformer.coerceValue( addedArrayElements,
        javaUtilCollection.getParameterizedType( typeOfT ),
        RuntimeCoercer.instance()
      );
    }
  }
}
