/*
 * Translates values passed between internal code and external API classes in both directions.
 * convertToExternal turns internal type keys, locales, keys, enums and other objects into external
 * counterparts or dynamic proxies, and convertToInternal unwraps them again. Collections, maps,
 * iterables, iterators and arrays are handed to helper converters, which call back through
 * INTERNAL_CONVERTER or EXTERNAL_CONVERTER for each element. Each public call creates one identity
 * map shared by the whole recursive walk, so the converters that consult it return the earlier
 * result for a source object met again. init builds a single instance and shares it with
 * PLDependencies and InvokerImpl.
 */
package com.elnovio.pl.system.entity.external;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.external.ExternalEnum;
import com.elnovio.external.ExternalProxy;
import com.elnovio.external.entity.Entity;
import com.elnovio.external.entity.KeyableEntity;
import gw.plugin.IPlugin;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginInterfaceConverter;
import com.elnovio.pl.system.integration.plugins.PluginToolsImpl;

import gw.entity.IEntityCollection;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.i18n.ILocale;
import gw.lang.reflect.IEnumType;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ExternalClassConverterImpl implements ExternalClassConverter {

  /**
   * Creates the converter and publishes it through PLDependencies. It then initializes plugin
   * tools and hands the same instance to InvokerImpl.
   */
  public static void init() {
    ExternalClassConverterImpl converter = new ExternalClassConverterImpl();
    PLDependencies.setExternalClassConverter(converter);
    PluginToolsImpl.init();
    InvokerImpl.init(converter);
  }

  private ExternalClassIdentifier _externalClassIdentifier;
  private ArrayConverter _arrayConverter;
  private CollectionConverter _collectionConverter;
  private MapConverter _mapConverter;
  private PluginInterfaceConverter _pluginConverter;
  private IteratorConverter _iteratorConverter;
  private IterableConverter _iterableConverter;



  public ExternalClassConverterImpl() {
    this(new ExternalClassIdentifierImpl());
  }

  /**
   * Builds the default helpers. The plugin converter receives the same identifier instance, so
   * both map types through one source.
   */
  private ExternalClassConverterImpl(ExternalClassIdentifier externalClassIdentifier) {
    this(externalClassIdentifier, new ArrayConverterImpl(), new CollectionConverterImpl(),
        new MapConverterImpl(), new PluginInterfaceConverter(externalClassIdentifier));
  }

  /**
   * Array, collection, map and plugin helpers can be supplied here. The iterator and iterable
   * converters are always built inside, and the iterable converter reuses the iterator converter.
   */
  ExternalClassConverterImpl(ExternalClassIdentifier externalClassIdentifier, ArrayConverter arrayConverter,
                             CollectionConverter collectionConverter, MapConverter mapConverter,
                             PluginInterfaceConverter pluginConverter) {
    _externalClassIdentifier = externalClassIdentifier;
    _arrayConverter = arrayConverter;
    _collectionConverter = collectionConverter;
    _mapConverter = mapConverter;
    _pluginConverter = pluginConverter;
    _iteratorConverter = new IteratorConverterImpl();
    _iterableConverter = new IterableConverterImpl(_iteratorConverter);

  }

  public PluginInterfaceConverter getPluginInterfaceConverter() {
    return _pluginConverter;
  }

  public ExternalClassIdentifier getExternalClassIdentifier() {
    return _externalClassIdentifier;
  }

  /**
   * Each argument is converted against the expected class at the same index, so expectedTypes must
   * be at least as long as args. A null args array gives an empty result. All arguments share one
   * identity map.
   */
  public Object[] convertToExternal(Object[] args, Class[] expectedTypes) {
    IdentityHashMap<Object, Object> referenceMap = new IdentityHashMap<Object, Object>();
    Object[] newArgs = new Object[args != null ? args.length : 0];
    for (int i = 0; i < newArgs.length; i++) {
      assert args != null;
      newArgs[i] = convertToExternal(args[i], expectedTypes[i], referenceMap);
    }
    return newArgs;
  }

  /**
   * The order of tests matters. IEntityCollection is kept out of the Collection and Iterable
   * branches so that it can reach the array branch when an array type is expected. Otherwise it
   * falls through to the enum and proxy checks. The instanceof tests are false for null, so the
   * null check can come after them.
   */
  Object convertToExternal(Object obj, Class expectedType, IdentityHashMap<Object, Object> referenceMap) {
    if (obj instanceof TypeKey) {
      return createExternalTypeKey((TypeKey)obj, referenceMap);
    }
    if (obj instanceof ILocale) {
      return createExternalLocale((ILocale)obj, referenceMap);
    }
    if (obj instanceof Key) {
      return createExternalKey((Key)obj, referenceMap);
    }
    if (obj instanceof Collection && !(obj instanceof IEntityCollection)) {
      return _collectionConverter.convertCollection((Collection)obj, EXTERNAL_CONVERTER, referenceMap);
    }
    if (obj instanceof Map) {
      return _mapConverter.convertMap((Map)obj, EXTERNAL_CONVERTER, referenceMap);
    }
    if (obj instanceof Iterable && !(obj instanceof IEntityCollection)) {
      return _iterableConverter.convert((Iterable)obj, EXTERNAL_CONVERTER, referenceMap);
    }
    if (obj instanceof Iterator) {
      return _iteratorConverter.convert((Iterator)obj, EXTERNAL_CONVERTER, referenceMap);
    }
    if (obj == null) {
      return null;
    }
    IType type = TypeSystem.getFromObject(obj);
    // An IEntityCollection is converted as an array when an array type is expected
    if (type.isArray() || (expectedType != null && expectedType.isArray() && obj instanceof IEntityCollection)) {
      return _arrayConverter.convertArray(obj, EXTERNAL_CONVERTER, referenceMap, expectedType);
    }
    if (type.isEnum()) {
      return convertToExternalEnum(obj, referenceMap);
    }
    if (shouldProxy(obj, type, expectedType)) {
      return createExternalProxy(obj, referenceMap);
    }
    return obj;
  }

  /**
   * Proxies when no expected class is given, or when the object is not an instance of the expected
   * class. It also proxies when the object already fits the expected class but its type has a
   * mapped external class. Only an object that fits the expected class and has no mapping is
   * passed through unchanged.
   */
  private boolean shouldProxy(Object obj, IType type, Class<?> expectedType) {
    return expectedType == null ||
           !expectedType.isInstance(obj) ||
           _externalClassIdentifier.getExternalClass(type) != null;
  }

  /**
   * Mirrors the external direction but needs no expected types. A null args array gives an empty
   * result.
   */
  public Object[] convertToInternal(Object[] args) {
    IdentityHashMap<Object, Object> referenceMap = new IdentityHashMap<Object, Object>();
    Object[] newArgs = new Object[args != null ? args.length : 0];
    for (int i = 0; i < newArgs.length; i++) {
      assert args != null;
      newArgs[i] = convertToInternal(args[i], referenceMap);
    }
    return newArgs;
  }

  /**
   * Unlike the external direction, every Collection and Iterable goes to its helper. Arrays are
   * detected by their Java class and passed with a null array class, so createArray works out the
   * internal component type itself.
   */
  Object convertToInternal(Object obj, IdentityHashMap<Object, Object> referenceMap) {
    if (obj instanceof ExternalProxy) {
      // Return the wrapped internal object
      return convertToInternalBean((ExternalProxy)obj, referenceMap);
    }
    if (obj instanceof com.elnovio.external.typelist.TypeKey) {
      return convertToInternalTypeKey((com.elnovio.external.typelist.TypeKey)obj, referenceMap);
    }
    if (obj instanceof com.elnovio.external.i18n.ILocale) {
      return convertToInternalLocale((com.elnovio.external.i18n.ILocale)obj, referenceMap);
    }
    if (obj instanceof com.elnovio.external.entity.Key) {
      return convertToInternalKey((com.elnovio.external.entity.Key)obj, referenceMap);
    }
    if (obj instanceof Collection) {
      return _collectionConverter.convertCollection((Collection)obj, INTERNAL_CONVERTER, referenceMap);
    }
    if (obj instanceof Map) {
      return _mapConverter.convertMap((Map)obj, INTERNAL_CONVERTER, referenceMap);
    }
    if (obj instanceof Iterable) {
      return _iterableConverter.convert((Iterable)obj, INTERNAL_CONVERTER, referenceMap);
    }
    if (obj instanceof Iterator) {
      return _iteratorConverter.convert((Iterator)obj, INTERNAL_CONVERTER, referenceMap);
    }
    if (obj == null) {
      return null;
    }
    if (obj.getClass().isArray()) {
      return _arrayConverter.convertArray(obj, INTERNAL_CONVERTER, referenceMap, null);
    }
    if (obj instanceof ExternalEnum) {
      return convertToInternalEnum(obj, referenceMap);
    }
    return obj;
  }

  /**
   * When no external class is mapped, the value passes through unchanged and is not cached. Java
   * enums are matched by name() and other enum values by their code, so the external enum needs a
   * constant with exactly that name. If it has none, Enum.valueOf throws IllegalArgumentException.
   */
  private Object convertToExternalEnum(Object internalObj, IdentityHashMap<Object, Object> referenceMap) {
    if (referenceMap.containsKey(internalObj)) {
      return referenceMap.get(internalObj);
    }
    IType type = TypeSystem.getFromObject(internalObj);
    Class<?> externalClass = _externalClassIdentifier.getExternalClass(type);
    if (externalClass == null) {
      return internalObj;
    }
    if (!externalClass.isEnum()) {
      throw new IllegalStateException("Enum type " + type +
          " does not map to an external enum class (got " + externalClass.getName() + ")");
    }
    String name;
    if (internalObj instanceof Enum) {
      name = ((Enum)internalObj).name();
    } else {
      name = ((IEnumValue)internalObj).getCode();
    }
    Enum enumValue = Enum.valueOf(externalClass.asSubclass(Enum.class), name);
    referenceMap.put(internalObj, enumValue);
    return enumValue;
  }

  /**
   * The mapped internal type must be an enum, or an IllegalStateException is thrown. Java-backed
   * enum types resolve through Enum.valueOf on their intrinsic class. Other enum types look the
   * external constant's name up through IEnumType.
   */
  private Object convertToInternalEnum(Object externalObj, IdentityHashMap<Object, Object> referenceMap) {
    if (referenceMap.containsKey(externalObj)) {
      return referenceMap.get(externalObj);
    }
    IType internalType = _externalClassIdentifier.getInternalType(externalObj.getClass());
    if (!internalType.isEnum()) {
      throw new IllegalStateException(
          "Enum class " + externalObj.getClass().getName() + " does not map to an internal enum type (got " +
              internalType + ")");
    }
    Object internalEnum;
    if (internalType instanceof IJavaType) {
      internalEnum = Enum.valueOf(((IJavaType)internalType).getIntrinsicClass(),
          ((Enum)externalObj).name());
    } else {
      internalEnum = ((IEnumType)internalType).getEnumValue(((Enum)externalObj).name());
    }
    referenceMap.put(externalObj, internalEnum);
    return internalEnum;
  }

  /**
   * Only the interfaces declared directly on the plugin's own class are scanned, not those of its
   * superclasses. Exactly one of them must be or extend IPlugin; finding none or several throws
   * IllegalArgumentException.
   */
  Class getInternalInterface(Object externalPlugin) {
    Class[] intfs = externalPlugin.getClass().getInterfaces();
    Class found = null;
    for (Class intf : intfs) {
      if (IPlugin.class.isAssignableFrom(intf)) {
        if (found != null) {
          throw new IllegalArgumentException(externalPlugin.getClass() + " implements multiple IPlugin interfaces");
        }
        found = intf;
      }
    }
    if (found != null) {
      return found;
    }
    throw new IllegalArgumentException("Can't find IPlugin interface on " + externalPlugin.getClass());
  }

  Object convertToInternalBean(ExternalProxy obj, IdentityHashMap<Object, Object> referenceMap) {
    if (referenceMap.containsKey(obj)) {
      return referenceMap.get(obj);
    }
    // The proxy produces its own internal object, and the result is cached by proxy identity.
    Object result = obj.convertToInternalObject();
    referenceMap.put(obj, result);
    return result;
  }

  Object convertToInternalTypeKey(com.elnovio.external.typelist.TypeKey key, IdentityHashMap<Object, Object> referenceMap) {
    if (referenceMap.containsKey(key)) {
      return referenceMap.get(key);
    }
    // Resolves the internal typelist by the key's list name, then takes the key with the same code
    // from it.
    Object result = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(key.getListName()).getTypeKey(key.getCode());
    referenceMap.put(key, result);
    return result;
  }

  ILocale convertToInternalLocale(com.elnovio.external.i18n.ILocale locale, IdentityHashMap<Object, Object> referenceMap) {
    if (referenceMap.containsKey(locale)) {
      return (ILocale) referenceMap.get(locale);
    }
    ILocale result = MetadataDependencies.getLocaleFactory().getLocaleByCode(locale.getCode());
    referenceMap.put(locale, result);
    return result;
  }

  Object convertToInternalKey(com.elnovio.external.entity.Key key, IdentityHashMap<Object, Object> referenceMap) {
    if (referenceMap.containsKey(key)) {
      return referenceMap.get(key);
    }
    Key internalKey;
    // An ExternalKeyImpl made by createExternalKey unwraps to the exact Key it wraps. Any other
    // external key is rebuilt from its type name and value.
    if (key instanceof ExternalKeyImpl) {
      internalKey = ((ExternalKeyImpl)key).getKey();
    } else {
      internalKey = new Key((IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(key.getTypeName())),
          key.getValue());
    }
    referenceMap.put(key, internalKey);
    return internalKey;
  }

  Object createExternalTypeKey(TypeKey typeKey, IdentityHashMap<Object, Object> referenceMap) {
    if (referenceMap.containsKey(typeKey)) {
      return referenceMap.get(typeKey);
    }
    Object key;
    try {
      // Calls the external class's static getByCode method by reflection. Any failure is rethrown
      // wrapped in a RuntimeException, including the NullPointerException raised when no external
      // class is mapped. A null result from getByCode is reported just below as
      // IllegalArgumentException.
      Class externalType = _externalClassIdentifier.getExternalClass(typeKey.getIntrinsicType());
      key = externalType.getMethod("getByCode", String.class).invoke(null, typeKey.getCode());
      referenceMap.put(typeKey, key);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    if (key == null) {
      throw new IllegalArgumentException("No TypeKey for code " + typeKey.getCode() + " exists. Regenerate external entities");
    }
    return key;
  }

  Object createExternalLocale(ILocale locale, IdentityHashMap<Object, Object> referenceMap) {
    if (referenceMap.containsKey(locale)) {
      return referenceMap.get(locale);
    }
    Object result;
    try {
      // The external Locale class is loaded by name, and its static getByCode method is called
      // reflectively with the internal locale's code.
      Class externalClass = Class.forName("com.elnovio.external.i18n.Locale");
      result = externalClass.getMethod("getByCode", String.class).invoke(null, locale.getCode());
      referenceMap.put(locale, result);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    if (result == null) {
      throw new IllegalArgumentException("No ILocale for code " + locale.getCode() + " exists. Regenerate external entities");
    }
    return result;
  }

  /**
   * Gathers the external interfaces for the object's type. When there are none, the object is
   * returned without a proxy. The proxy always implements ExternalProxy as well, which is how
   * convertToInternal recognises and unwraps it.
   */
  Object createExternalProxy(Object internalObj, IdentityHashMap<Object, Object> referenceMap) {
    if (referenceMap.containsKey(internalObj)) {
      return referenceMap.get(internalObj);
    }

    Set<? extends Class<?>> proxyInterfaces = getProxyInterfaces(TypeSystem.getFromObject(internalObj));
    if (proxyInterfaces.isEmpty()) {
      return internalObj;
    }
    // The class loader comes from whichever interface the set yields first. Proxy.newProxyInstance
    // requires every interface in the array to be visible from that loader.
    Class<?> firstProxyInterface = proxyInterfaces.iterator().next();
    Class[] interfaceArray;
    if (proxyInterfaces.contains(ExternalProxy.class)) {
      interfaceArray = proxyInterfaces.toArray(new Class[proxyInterfaces.size()]);
    } else {
      // The array is one slot longer than the set. toArray fills the front and the last slot then
      // receives ExternalProxy; for example, two interfaces give an array of length three.
      interfaceArray = proxyInterfaces.toArray(new Class[proxyInterfaces.size() + 1]);
      interfaceArray[interfaceArray.length - 1] = ExternalProxy.class;
    }
    Object proxy = Proxy.newProxyInstance(firstProxyInterface.getClassLoader(),
        interfaceArray,
        createProxyInvocationHandler(internalObj));
    referenceMap.put(internalObj, proxy);
    return proxy;
  }

  /**
   * A directly mapped class is used alone if it is an interface or an ExternalProxy subtype, while
   * a mapped concrete class gives an empty set and so no proxy. With no direct mapping, the mapped
   * classes of the type's own interfaces are collected. The walk then recurses up the supertype
   * chain and stops at null or Object.
   */
  private Set<? extends Class<?>> getProxyInterfaces(IType type) {
    Class<?> externalClass = _externalClassIdentifier.getExternalClass(type);
    Set<? extends Class<?>> result;
    if (externalClass != null) {
      if (externalClass.isInterface() || ExternalProxy.class.isAssignableFrom(externalClass)) {
        result = Collections.singleton(externalClass);
      } else {
        // it's a class that is not an ExternalProxy; not a valid proxy interface
        result = Collections.emptySet();
      }
    } else {
      HashSet<Class<?>> superInterfaces = new HashSet<Class<?>>();
      for (IType iface : type.getInterfaces()) {
        externalClass = _externalClassIdentifier.getExternalClass(iface);
        if (externalClass != null) {
          superInterfaces.add(externalClass);
        }
      }
      type = type.getSupertype();
      if (type != null && !((Object) type).equals(IJavaType.OBJECT)) {
        superInterfaces.addAll(getProxyInterfaces(type));
      }
      result = superInterfaces;
    }
    return result;
  }

  Object createExternalKey(Key key, IdentityHashMap<Object, Object> referenceMap) {
    if (referenceMap.containsKey(key)) {
      return referenceMap.get(key);
    }
    // Wraps the internal key so that convertToInternalKey can later return this same Key instance.
    ExternalKeyImpl externalKey = new ExternalKeyImpl(key);
    referenceMap.put(key, externalKey);
    return externalKey;
  }

  /**
   * Each proxy gets its own handler, which holds the internal object and this converter for
   * converting calls.
   */
  InvocationHandler createProxyInvocationHandler(Object internalObj) {
    return new ExternalProxyInvocationHandler(internalObj, this);
  }

  /**
   * Element callback used by the helpers in the internal direction. The argType parameter is
   * ignored there.
   */
  final InternalObjectConverter INTERNAL_CONVERTER = new InternalObjectConverter();

  class InternalObjectConverter implements ArrayCreatingObjectConverter {
    public Object convert(Object obj, Class argType, IdentityHashMap<Object, Object> referenceMap) {
      return convertToInternal(obj, referenceMap);
    }

    /**
     * The length comes from the existing Java array. The internal component type is taken from the
     * type mapped to the array's external class, falling back to the type system's own type for
     * the array.
     */
    public Object createArray(Object existingArray, Class arrayClass) {
      IType type = _externalClassIdentifier.getInternalType(existingArray.getClass());
      if (type == null) {
        type = TypeSystem.getFromObject(existingArray);
      }
      return type.getComponentType().makeArrayInstance(Array.getLength(existingArray));
    }
  }

  /**
   * Element callback for the external direction. It passes argType on as the expected class, so
   * nested arrays carry the component type of the expected array class down to their elements.
   */
  final ExternalObjectConverter EXTERNAL_CONVERTER = new ExternalObjectConverter();

  class ExternalObjectConverter implements ArrayCreatingObjectConverter {
    public Object convert(Object obj, Class argType, IdentityHashMap<Object, Object> referenceMap) {
      return convertToExternal(obj, argType, referenceMap);
    }

    /**
     * For a real array, the component class comes from mapping the internal component type. For an
     * IEntityCollection, an array class must be supplied, since only it gives the component type,
     * and the length comes from the collection's size method. Any other input throws
     * IllegalArgumentException.
     */
    public Object createArray(Object existingArray, Class arrayClass) {
      IType arrayType = TypeSystem.getTypeFromObject(existingArray);
      Class componentType = null;
      int len;
      if (arrayType.isArray()) {
        componentType = getComponentType(arrayType);
        len = arrayType.getArrayLength(existingArray);
      } else {
        IType entityCollectionType = TypeSystem.get(IEntityCollection.class);
        if (arrayClass == null || !entityCollectionType.isAssignableFrom(arrayType)) {
          throw new IllegalArgumentException("Cannot infer what type of array to create");
        }
        len = ((Integer)entityCollectionType.getTypeInfo().getMethod("size", new IType[0]).getCallHandler()
            .handleCall(existingArray, new Object[0])).intValue();
      }
      // Prefers the narrower class. For example, a mapped Entity and an expected subinterface of
      // Entity give that subinterface; if the expected component is wider or unrelated, the mapped
      // class is kept.
      componentType = chooseMoreSpecific(componentType, arrayClass == null ? null : arrayClass.getComponentType());
      return Array.newInstance(componentType, len);
    }

    /**
     * Nested arrays recurse. For an internal two-dimensional array, the element class is the Java
     * array class of the mapped inner component, taken from a zero-length array created just for
     * its class.
     */
    private Class getComponentType(IType arrayType) {
      IType componentType = arrayType.getComponentType();
      if (componentType.isArray()) {
        return Array.newInstance(getComponentType(componentType), 0).getClass();
      } else {
        return getExternalClass(componentType);
      }
    }

    private Class chooseMoreSpecific(Class class1, Class class2) {
      if (class1 == null) {
        return class2;
      }
      if (class2 == null) {
        return class1;
      }
      if (class1.isAssignableFrom(class2)) {
        return class2;
      }
      return class1;
    }

    /**
     * Beans map to their entity's external class when the type is an entity type, otherwise to
     * KeyableEntity or Entity depending on whether they are keyable. Typelist keys map to the
     * typelist's external class or else to the generic external TypeKey. Internal Keys map to the
     * external Key, and anything else goes to the identifier, which may return null.
     */
    private Class getExternalClass(IType internalType) {
      try {
        if (TypeSystem.get(Bean.class).isAssignableFrom(internalType)) {
          if (internalType instanceof IEntityType) {
            return _externalClassIdentifier.getExternalClass(internalType);
          }
          if (TypeSystem.get(KeyableBean.class).isAssignableFrom(internalType)) {
            return KeyableEntity.class;
          }
          return Entity.class;
        }
        if (TypeSystem.get(TypeKey.class).isAssignableFrom(internalType)) {
          if (internalType instanceof ITypeList) {
            return _externalClassIdentifier.getExternalClass(internalType);
          }
          return com.elnovio.external.typelist.TypeKey.class;
        }
        if (TypeSystem.get(Key.class).isAssignableFrom(internalType)) {
          return com.elnovio.external.entity.Key.class;
        }
        return _externalClassIdentifier.getExternalClass(internalType);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Lifecycle hooks that have nothing to start or stop.
   */
  public void start() throws Exception {
  }

  public void stop() throws Exception {
  }

}
