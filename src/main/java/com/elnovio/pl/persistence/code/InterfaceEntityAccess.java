package com.elnovio.pl.persistence.code;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.pl.persistence.core.BeanMethods;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.internal.FriendAccessor;

import gw.entity.IArrayPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.BundleProvider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bean access for an entity that has only its generated-form interface (entity.X) and no generated class: the bean
 * and its internal view are built at run time as proxies doing what a generated class does. Field accessors read and
 * write the bean's row; the other methods go to the delegates of a DelegateMap, found by the naming of the
 * entity's delegate interfaces (pkg.XPublicMethods and pkg.impl.XInternalMethods are implemented by pkg.impl.XImpl,
 * another interface pkg.X by pkg.XImpl).
 */
class InterfaceEntityAccess implements InstantiableEntityFriendAccess<Bean, BeanInternal> {
  private static final ConcurrentHashMap<Class<?>, FriendAccessor<?>> ACCESSORS = new ConcurrentHashMap<>();
  private static final String CORE = "com.elnovio.pl.domain.persistence.core";

  private final Class<?> _entity;
  private final Class<?>[] _internals;
  private final DelegateMap _delegateMap;
  private final Map<String, Class<?>> _delegateInterfaces = new HashMap<>();
  /** The bean-level interfaces, served by the bean proxy before any field. */
  private final Set<String> _coreInterfaces = new HashSet<>();

  static FriendAccessor<?> accessorFor(Class<?> entityInterface) {
    return ACCESSORS.computeIfAbsent(entityInterface, e -> {
      // The generated XInternalAccess.FRIEND_ACCESSOR (used by InternalMethods) is registered here, as no class does;
      // an entity that registers it itself when initialized (entity.Contact, which Person and Company implement) keeps
      // it, and its beans built here get an accessor of their own.
      InterfaceEntityAccess access = new InterfaceEntityAccess(e);
      FriendAccessor<InterfaceEntityAccess> accessor;
      try {
        Class.forName(e.getName(), true, e.getClassLoader());
        accessor = (FriendAccessor<InterfaceEntityAccess>) Class.forName("com.elnovio._generated.entity." + e.getSimpleName() + "InternalAccess", true, e.getClassLoader()).getField("FRIEND_ACCESSOR").get(null);
        accessor.init(access);
      } catch (ReflectiveOperationException | IllegalStateException noGeneratedAccessOrRegistered) {
        accessor = new FriendAccessor<>(e);
        accessor.init(access);
      }
      return accessor;
    });
  }

  private InterfaceEntityAccess(Class<?> entity) {
    _entity = entity;
    // The internal view implements the generated Internal interface of the entity and of each entity it extends.
    Set<Class<?>> interfaces = new LinkedHashSet<>();
    collectInterfaces(entity, interfaces);
    Set<Class<?>> internals = new LinkedHashSet<>();
    for (Class<?> iface : new ArrayList<>(interfaces)) {
      try {
        if (iface.getPackage().getName().equals("entity")) {
          internals.add(Class.forName("com.elnovio._generated.entity." + iface.getSimpleName() + "Internal", false, entity.getClassLoader()));
          // The bean-level methods of a platform entity (remove() of KeyableBean) are served by the bean proxy too.
          interfaces.add(Class.forName(CORE + "." + iface.getSimpleName() + "PublicMethods", false, entity.getClassLoader()));
        }
      } catch (ClassNotFoundException e) {
        // no Internal (or bean-level PublicMethods) interface for this one
      }
    }
    internals.add(BeanInternal.class);
    for (Class<?> internal : new ArrayList<>(internals)) {
      collectInterfaces(internal, interfaces);
    }
    Map<String, String> mapping = new HashMap<>();
    String baseProxy = null;
    for (Class<?> iface : interfaces) {
      String name = iface.getSimpleName();
      String pkg = iface.getPackage().getName();
      if (!pkg.startsWith(CORE) && (name.endsWith("PublicMethods") || name.endsWith("InternalMethods"))) {
        String impl = (pkg.endsWith(".impl") ? pkg : pkg + ".impl") + "." + name.replaceAll("(Public|Internal)Methods$", "Impl");
        mapping.put(iface.getName(), impl);
        _delegateInterfaces.put(iface.getName(), iface);
        try {
          if (BeanProxy.class.isAssignableFrom(Class.forName(impl, false, entity.getClassLoader()))) {
            baseProxy = impl;
          }
        } catch (ClassNotFoundException e) {
          throw new IllegalStateException("No implementation " + impl + " of " + iface.getName(), e);
        }
      } else if (!pkg.startsWith(CORE) && !pkg.startsWith("entity") && !pkg.startsWith("java")) {
        // An interface the entity implements through a delegate of the data model (gw.api.contact.ContactLifecycle of
        // Contact) is implemented by the class of its name and Impl beside it.
        try {
          mapping.put(iface.getName(), Class.forName(iface.getName() + "Impl", false, entity.getClassLoader()).getName());
          _delegateInterfaces.put(iface.getName(), iface);
        } catch (ClassNotFoundException e) {
          // not a delegate interface
        }
      }
    }
    // The bundle's callbacks (UpdateCallback, ...) that a delegate implements are served by the internal view, as the
    // internal interface of a generated class does.
    for (String impl : new HashSet<>(mapping.values())) {
      try {
        for (Class<?> type = Class.forName(impl, false, entity.getClassLoader()); type != null; type = type.getSuperclass()) {
          for (Class<?> callback : type.getInterfaces()) {
            if (callback.getName().startsWith("com.elnovio.pl.system.bundle.") && callback.getSimpleName().endsWith("Callback")) {
              mapping.put(callback.getName(), impl);
              _delegateInterfaces.put(callback.getName(), callback);
              internals.add(callback);
            }
          }
        }
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException("No implementation " + impl, e);
      }
    }
    _internals = internals.toArray(new Class<?>[0]);
    if (baseProxy == null) {
      baseProxy = "com.elnovio.pl.system.entity.proxy." + (has(interfaces, "entity.Retireable") ? "AbstractEditableRetireableBeanProxy"
          : has(interfaces, "entity.Editable") ? "AbstractEditableBeanProxy" : has(interfaces, "entity.KeyableBean") ? "AbstractKeyableBeanProxy" : "BeanProxy");
    }
    Class<?> baseProxyClass;
    try {
      baseProxyClass = Class.forName(baseProxy, false, entity.getClassLoader());
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException("No bean proxy " + baseProxy, e);
    }
    for (Class<?> iface : interfaces) {
      if (iface.getPackage().getName().startsWith(CORE) && iface.getSimpleName().endsWith("Methods") && (!iface.getSimpleName().endsWith("PublicMethods") || iface.isAssignableFrom(baseProxyClass))
          || iface == BeanInternal.class || iface == BeanMethods.class || iface == Bean.class || iface == BundleProvider.class || iface == Comparable.class) {
        mapping.put(iface.getName(), baseProxy);
        _delegateInterfaces.put(iface.getName(), iface);
        _coreInterfaces.add(iface.getName());
      }
    }
    _delegateMap = DelegateMap.newInstance(entity, mapping);
  }

  private static boolean has(Set<Class<?>> interfaces, String name) {
    return interfaces.stream().anyMatch(i -> i.getName().equals(name));
  }

  private static void collectInterfaces(Class<?> iface, Set<Class<?>> result) {
    if (result.add(iface)) {
      for (Class<?> parent : iface.getInterfaces()) {
        collectInterfaces(parent, result);
      }
    }
  }

  @Override
  public Bean newEmptyInstance() {
    Handler handler = new Handler();
    Bean bean = (Bean) Proxy.newProxyInstance(_entity.getClassLoader(), new Class<?>[]{_entity}, handler);
    handler._bean = bean;
    handler._delegates = DelegateLoader.newInstance(bean, _delegateMap);
    handler._internal = (BeanInternal) Proxy.newProxyInstance(_entity.getClassLoader(), _internals, handler);
    return bean;
  }

  @Override
  public BeanInternal getInternalInterface(Bean bean) {
    return bean == null ? null : ((Handler) Proxy.getInvocationHandler(bean))._internal;
  }

  @Override
  public Object getImplementation(Bean bean, String delegateName) {
    return ((Handler) Proxy.getInvocationHandler(bean))._delegates.getImplementation(delegateName);
  }

  @Override
  public void validateImplementations() {
    _delegateMap.validateImplementations();
  }

  private static final Object NONE = new Object();

  private class Handler implements InvocationHandler {
    private Bean _bean;
    private BeanInternal _internal;
    private DelegateLoader _delegates;

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      String name = method.getName();
      int argc = args == null ? 0 : args.length;
      if (method.getDeclaringClass() == Object.class) {
        return name.equals("equals") ? BeanProxy.beanEquals(_bean, args[0])
            : name.equals("hashCode") ? (Object) BeanProxy.beanHashCode(_bean) : BeanProxy.beanToString(_bean);
      }
      // As in a generated class: bean-level methods go to the bean proxy, then a data-model field wins over an
      // entity delegate method of the same name.
      BeanMethods row = (BeanMethods) _delegates.getImplementation(BeanMethods.class.getName());
      Object result = invokeDelegate(method, args, true);
      if (result != NONE) {
        return result;
      }
      boolean getter = argc == 0 && (name.startsWith("get") && name.length() > 3 || name.startsWith("is") && name.length() > 2);
      boolean setter = argc == 1 && name.startsWith("set") && name.length() > 3;
      String field = getter || setter ? name.substring(name.startsWith("is") ? 2 : 3) : null;
      IPropertyInfo prop = field == null ? null : row.getIntrinsicType().getTypeInfo().getProperty(field);
      if (!(prop instanceof IEntityPropInfoInternal && ((IEntityPropInfoInternal) prop).isColumnOrArrayOrLink())) {
        result = invokeDelegate(method, args, false);
        if (result != NONE) {
          return result;
        }
      }
      if (field != null && field.endsWith("ID") && !(prop instanceof IEntityPropInfoInternal && ((IEntityPropInfoInternal) prop).isColumnOrArrayOrLink())) {
        // A link's ID accessors (CredentialID of the Credential link) read and set the key the row holds, as a generated class does.
        IPropertyInfo link = row.getIntrinsicType().getTypeInfo().getProperty(field.substring(0, field.length() - 2));
        if (link instanceof ILinkPropertyInfo && getter) {
          return _internal.getRawFieldValue((ILinkPropertyInfo) link);
        } else if (link instanceof ILinkPropertyInfo) {
          row.setFieldValue((ILinkPropertyInfo) link, args[0]);
          return null;
        }
      }
      if (getter) {
        Object value = row.getFieldValue(field);
        Class<?> type = method.getReturnType();
        // An array field comes back as a plain bean array; the accessor declares the element entity.
        return value instanceof Object[] && type.isArray() && !type.isInstance(value)
            ? Arrays.copyOf((Object[]) value, ((Object[]) value).length, (Class<? extends Object[]>) type) : value;
      }
      if (setter) {
        row.setFieldValue(field, args[0]);
        return null;
      }
      if (argc == 1 && name.startsWith("addTo") && row.getIntrinsicType().getTypeInfo().getProperty(name.substring(5)) instanceof IArrayPropertyInfo) {
        // An array's adder (addToValueBins) adds the element to the array, as a generated class does.
        _internal.addArrayElement((IArrayPropertyInfo) row.getIntrinsicType().getTypeInfo().getProperty(name.substring(5)), (Bean) args[0]);
        return null;
      }
      throw new UnsupportedOperationException(method + " has no field or delegate on " + _entity.getName());
    }

    private Object invokeDelegate(Method method, Object[] args, boolean core) throws Throwable {
      for (Map.Entry<String, Class<?>> delegate : _delegateInterfaces.entrySet()) {
        Class<?> iface = delegate.getValue();
        if (_coreInterfaces.contains(delegate.getKey()) != core) {
          continue;
        }
        Method target;
        try {
          target = iface.getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException e) {
          continue;
        }
        try {
          return target.invoke(_delegates.getImplementation(delegate.getKey()), args);
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
      return NONE;
    }
  }
}
