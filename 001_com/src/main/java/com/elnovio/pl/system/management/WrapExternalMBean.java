/*
 * Adapts any object to the management API by reflection and exposes its data as read-only
 * attributes. constructMBeanInfo scans the object's public no-argument methods whose return type
 * is in SUPPORTED_TYPES and whose name starts with a configured prefix. It names each attribute by
 * dropping that prefix and records which method serves it. getAttribute invokes the recorded
 * method reflectively, and setAttribute always throws. The object name is either given directly,
 * built from the class name plus a key and value, or assigned from a shared counter while the
 * MBean info is built.
 */
package com.elnovio.pl.system.management;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.elnovio.logging.LoggerCategory;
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

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Wrap an external MBean and exposes the data using our standard MBean format.
 * This only exposes data, does not make operations available.
 */
public class WrapExternalMBean extends AbstractMBean {
  /**
   * Return types are matched exactly: a getter returning float is exposed, while one returning
   * Float, Byte or Object is skipped.
   */
  private static final ImmutableSet<Class> SUPPORTED_TYPES = new ImmutableSet.Builder<Class>()
      .add(Integer.class)
      .add(String.class)
      .add(Double.class)
      .add(Date.class)
      .add(Boolean.class)
      .add(Long.class)
      .add(BigDecimal.class)
      .add(BigInteger.class)
      .add(Integer.TYPE)
      .add(Long.TYPE)
      .add(Boolean.TYPE)
      .add(Double.TYPE)
      .add(Float.TYPE)
      .add(Byte.TYPE)
      .build();

  /**
   * Shared by every instance, so wrappers without a name get distinct seq values 0, 1, 2 in the
   * order their info is built.
   */
  private static final AtomicInteger _seq = new AtomicInteger(0);
  private final Object _wrappedMBean;
  private final Set<String> _methodPrefixes;
  /**
   * Stays null until constructMBeanInfo runs; a lookup before then fails inside getAttribute's try
   * and becomes AttributeNotFoundException.
   */
  private volatile Map<String, String> _attrToMethodName;
  private volatile String _name;

  /**
   * Wraps the mbean and creates a ObjectName using the class name of the object, and the sequence number.
   * @param wrap The bean to wrap
   */
  public WrapExternalMBean(Object wrap) {
    // A null name defers naming to constructMBeanInfo's sequence-based fallback.
    this(wrap, null);
  }


  /**
   * Wraps the mbean, building name with key and value.
   */
  public WrapExternalMBean(Object wrap, String key, String value, String... methodPrefixes) {
    _wrappedMBean = wrap;
    // With no prefixes given, only "get" methods count; passing "is" and "get" would also expose
    // boolean isX methods.
    if (methodPrefixes.length == 0) {
      _methodPrefixes = ImmutableSet.of("get");
    } else {
      _methodPrefixes = ImmutableSet.copyOf(methodPrefixes);
    }
    try {
      // The domain is the wrapped class name. For class com.x.Pool with key "name" and value
      // "main", the name is "com.x.Pool:name=main". If this fails, _name stays null and the seq
      // fallback in constructMBeanInfo applies.
      _name = ObjectName.getInstance(_wrappedMBean.getClass().getName(), key, value).getCanonicalName();
    } catch (MalformedObjectNameException ignore) {
      LoggerCategory.PLUGIN.info("Could not create object name for " + wrap.getClass().getName() + " key=" + key + " value=" + value);
    }
    init();
  }

  /**
   * Wraps the mbean using the name specified
   */
  public WrapExternalMBean(Object wrap, String name) {
    _wrappedMBean = wrap;
    _methodPrefixes = ImmutableSet.of("get");
    _name = name;
    init();
  }


  @Override
  protected GWMBeanInfo constructMBeanInfo() {
    Map<String, String> attrToMethod = new HashMap<String, String>();
    List<AttributeInfo> infoList = new ArrayList<AttributeInfo>(2);
    // getMethods includes inherited public methods, but getClass returns Class and is therefore
    // filtered out by the type check.
    for (Method method : _wrappedMBean.getClass().getMethods()) {
      if (SUPPORTED_TYPES.contains(method.getReturnType())) {
        if (method.getParameterTypes().length == 0) {
          String methodName = method.getName();
          String methodPrefix = getMethodPrefix(methodName);
          if (methodPrefix != null) {
            // For example, getActiveCount with the prefix "get" becomes attribute ActiveCount.
            String name = methodName.substring(methodPrefix.length());
            infoList.add(new AttributeInfo(name, name, method.getReturnType(), true, false));
            attrToMethod.put(name, methodName);
          }
        }
      }
    }

    try {
      if (_name == null) {
        _name = ObjectName.getInstance(_wrappedMBean.getClass().getName(), "seq", Integer.toString(_seq.getAndIncrement())).getCanonicalName();
      }
    } catch (MalformedObjectNameException ignore) {
      LoggerCategory.PLUGIN.debug("Could not create object name for " + _name);
    }

    _attrToMethodName = ImmutableMap.copyOf(attrToMethod);
    return new GWMBeanInfo(_name, "Elnovio Wrapped Bean " + _name, infoList);
  }

  @Override
  public String getBeanName() {
    return _name;
  }

  @Override
  public Object getAttribute(String attrName) throws AttributeNotFoundException {
    try {
      // The method is looked up by name on every read. An unknown attribute yields a null method
      // name, and getMethod then throws. That error, and any exception from the getter itself, is
      // rethrown as AttributeNotFoundException.
      return _wrappedMBean.getClass().getMethod(_attrToMethodName.get(attrName)).invoke(_wrappedMBean);
    } catch (Exception e) {
      throw new AttributeNotFoundException("Could not access " + attrName, e);
    }
  }

  @Override
  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
    // Throws an unchecked exception rather than either declared exception.
    throw new UnsupportedOperationException("Does not support set operation on " + attribute);
  }

  /**
   * Returns the first configured prefix, in set iteration order, that the name starts with, or
   * null when none matches.
   */
  private String getMethodPrefix(String methodName) {
    for (String prefix : _methodPrefixes) {
      if (methodName.startsWith(prefix)) {
        return prefix;
      }
    }
    return null;
  }
}
