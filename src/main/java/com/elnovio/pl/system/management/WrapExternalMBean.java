/*
 * Wraps an arbitrary object as a read-only MBean by using reflection on its public no-argument
 * methods. A method is used when its name starts with one of the configured prefixes and its
 * return type is a simple value type. The remainder of the method name becomes the attribute name,
 * and reads invoke the method on the wrapped object. The bean name comes from the constructor or
 * from an ObjectName built from the class name. If no name is set, constructMBeanInfo creates one
 * from a shared sequence number.
 */
package com.elnovio.pl.system.management;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import gw.pl.logging.LoggerCategory;
import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.InvalidAttributeValueException;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.jetbrains.annotations.NotNull;

public class WrapExternalMBean extends AbstractMBean {
  /**
   * Only methods whose return type is listed here become attributes. Primitive and boxed types are
   * listed separately because getReturnType distinguishes them.
   */
  private static final ImmutableSet<Class> SUPPORTED_TYPES = new ImmutableSet.Builder<Class>()
      .add(Integer.class)
      .add(String.class)
      .add(Double.class)
      .add(Date.class)
      .add(Boolean.class)
      .add(Long.class)
      .add(Short.class)
      .add(Character.class)
      .add(BigDecimal.class)
      .add(BigInteger.class)
      .add(int.class)
      .add(long.class)
      .add(boolean.class)
      .add(double.class)
      .add(float.class)
      .add(byte.class)
      .add(short.class)
      .add(char.class)
      .build();
  /**
   * Static, so the generated "seq" names are unique across all wrapped instances in this class
   * loader.
   */
  private static final AtomicInteger _seq = new AtomicInteger(0);

  private final Object _wrappedMBean;
  private final Set<String> _methodPrefixes;
  /**
   * The Supplier is a method reference, not a cached value. Each get() rescans the wrapped class
   * by reflection.
   */
  private final Supplier<Map<String, Method>> _attrToMethodMap = this::loadAttrToMethodMap;

  private String _name;

  public WrapExternalMBean(Object wrap) {
    this(wrap, null);
  }

  public WrapExternalMBean(Object wrap, String key, String value, String... methodPrefixes) {
    _wrappedMBean = wrap;
    // Without explicit prefixes, only getter-style names become attributes.
    if (methodPrefixes.length == 0) {
      _methodPrefixes = ImmutableSet.of("get");
    } else {
      _methodPrefixes = ImmutableSet.copyOf(methodPrefixes);
    }

    try {
      // The ObjectName uses the wrapped class name as its domain plus one key=value property. If
      // it is malformed, _name stays null and a sequence name is generated later.
      _name = ObjectName.getInstance(_wrappedMBean.getClass().getName(), key, value).getCanonicalName();
    } catch (MalformedObjectNameException ignore) {
      LoggerCategory.PLUGIN.info("Could not create object name for " + wrap.getClass().getName() + " key=" + key + " value=" + value);
    }
    init();
  }

  public WrapExternalMBean(Object wrap, String name) {
    _wrappedMBean = wrap;
    _methodPrefixes = ImmutableSet.of("get");
    _name = name;
    init();
  }

  @Override
  protected GWMBeanInfo constructMBeanInfo() {
    List<AttributeInfo> infoList = new ArrayList<>(2);

    for (Map.Entry<String, Method> entry : _attrToMethodMap.get().entrySet()) {
      infoList.add(new AttributeInfo(entry.getKey(), entry.getKey(), entry.getValue().getReturnType(), true, false));
    }

    infoList.addAll(STD_ATTRIBS.get());
    try {
      // The name is generated only once. Later calls keep the assigned name.
      if (_name == null) {
        _name = ObjectName.getInstance(_wrappedMBean.getClass().getName(), "seq", Integer.toString(_seq.getAndIncrement())).getCanonicalName();
      }
    } catch (MalformedObjectNameException ignore) {
      LoggerCategory.PLUGIN.debug("Could not create object name for " + _name);
    }
    return new GWMBeanInfo(_name, "Elnovio Wrapped Bean " + _name, infoList);
  }

  @NotNull
  private Map<String, Method> loadAttrToMethodMap() {
    Map<String, Method> attrToMethod = new HashMap<>();

    // find the GW attributes that we have
    for (Method method : _wrappedMBean.getClass().getMethods()) {
      // Methods that take parameters or return an unsupported type are skipped.
      if (!SUPPORTED_TYPES.contains(method.getReturnType()) || method.getParameterTypes().length != 0)
        continue;

      String methodName = method.getName();
      String methodPrefix = getMethodPrefix(methodName);
      if (methodPrefix != null) {
        // Removes the matched prefix. For example, with prefix "get", getUptime becomes attribute
        // "Uptime".
        String name = methodName.substring(methodPrefix.length());
        // If two methods yield the same attribute name, the one seen last replaces the earlier
        // one. That depends on the order getMethods returns them in.
        attrToMethod.put(name, method);
      }
    }

    return ImmutableMap.copyOf(attrToMethod);
  }

  @Override
  public String getBeanName() {
    return _name;
  }

  @Override
  public Object getAttribute(String attrName) throws AttributeNotFoundException {
    Method method = _attrToMethodMap.get().get(attrName);
    if (method != null) {
      try {
        // Any reflective failure is reported as a missing attribute, with the original exception
        // as its cause.
        return method.invoke(_wrappedMBean);
      } catch (Exception e) {
        throw new AttributeNotFoundException("Could not access " + attrName, e);
      }
    }

    return super.getAttribute(attrName);
  }

  @Override
  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
    throw new UnsupportedOperationException("Does not support set operation on " + attribute);
  }

  private String getMethodPrefix(String methodName) {
    // Returns the first matching prefix in the set's insertion order, so with prefixes "get" and
    // "getX", "get" wins.
    for (String prefix : _methodPrefixes) {
      if (methodName.startsWith(prefix)) {
        return prefix;
      }
    }
    return null;
  }
}
