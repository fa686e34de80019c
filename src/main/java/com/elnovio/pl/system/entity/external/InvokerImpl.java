/*
 * Gives external code reflective access to internal types, both static and instance. Each call
 * maps the external Class to its internal IType and finds the constructor, method or property on
 * that type's info. It converts the receiver, arguments and any new value to internal form, runs
 * the member, and converts the result back to the external class matching the member's declared
 * type. Overloads are chosen from the declared parameter classes passed in, not from runtime
 * argument types.
 */
package com.elnovio.pl.system.entity.external;

import com.elnovio.external.Invoker;

import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

class InvokerImpl extends Invoker {

  private final ExternalClassConverter _externalClassConverter;

  /**
   * The constructor is private, so this is the only way to create an instance; the new object is
   * handed to Invoker.setInstance.
   */
  public static void init(ExternalClassConverter externalClassConverter) {
    Invoker.setInstance(new InvokerImpl(externalClassConverter));
  }

  private InvokerImpl(ExternalClassConverter externalClassConverter) {
    _externalClassConverter = externalClassConverter;
  }

  @Override
  public Object construct(Class<?> clazz, Class<?>[] paramTypes, Object[] args) {
    IConstructorInfo cons = typeForClass(clazz).getTypeInfo().getCallableConstructor(typesForClasses(paramTypes));
    // The constructed object is converted using clazz itself as the expected external class.
    return toExternal(cons.getConstructor().newInstance(toInternal(args)), clazz);
  }

  @Override
  public Object getStaticProperty(Class<?> clazz, String propertyName) {
    IPropertyInfo prop = typeForClass(clazz).getTypeInfo().getProperty(propertyName);
    // A null receiver selects static access; the expected external class comes from mapping the
    // property's feature type back through the class identifier.
    return toExternal(prop.getAccessor().getValue(null), classForType(prop.getFeatureType()));
  }

  @Override
  public Object invokeStaticMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes, Object[] args) {
    IMethodInfo method = typeForClass(clazz).getTypeInfo().getCallableMethod(methodName, typesForClasses(paramTypes));
    return toExternal(method.getCallHandler().handleCall(null, toInternal(args)), classForType(method.getReturnType()));
  }

  @Override
  public void setStaticProperty(Class<?> clazz, String propertyName, Object value) {
    IPropertyInfo prop = typeForClass(clazz).getTypeInfo().getProperty(propertyName);
    prop.getAccessor().setValue(null, toInternal(value));
  }

  @Override
  public Object invokeMethod(Object ctx, Class<?> clazz, String methodName, Class<?>[] paramTypes, Object[] args) {
    IMethodInfo method = typeForClass(clazz).getTypeInfo().getCallableMethod(methodName, typesForClasses(paramTypes));
    // The receiver is converted to internal form like the arguments, so external proxies can be
    // passed as ctx.
    return toExternal(method.getCallHandler().handleCall(toInternal(ctx), toInternal(args)), classForType(method.getReturnType()));
  }

  @Override
  public Object getProperty(Object ctx, Class<?> clazz, String propertyName) {
    IPropertyInfo prop = typeForClass(clazz).getTypeInfo().getProperty(propertyName);
    return toExternal(prop.getAccessor().getValue(toInternal(ctx)), classForType(prop.getFeatureType()));
  }

  @Override
  public void setProperty(Object ctx, Class<?> clazz, String propertyName, Object value) {
    IPropertyInfo prop = typeForClass(clazz).getTypeInfo().getProperty(propertyName);
    prop.getAccessor().setValue(toInternal(ctx), toInternal(value));
  }

  private Object toInternal(Object obj) {
    // Single values go through the array form of the converter as a one-element array.
    return toInternal(new Object[] {obj})[0];
  }

  private Class<?> classForType(IType type) {
    return _externalClassConverter.getExternalClassIdentifier().getExternalClass(type);
  }

  private Object toExternal(Object obj, Class<?> expectedType) {
    return _externalClassConverter.convertToExternal(new Object[] {obj}, new Class<?>[] {expectedType})[0];
  }

  private Object[] toInternal(Object[] args) {
    return _externalClassConverter.convertToInternal(args);
  }

  /**
   * paramTypes must not be null; each class maps to one IType in the same position, so
   * {String.class} gives a one-element array.
   */
  private IType[] typesForClasses(Class<?>[] paramTypes) {
    IType[] types = new IType[paramTypes.length];
    for (int i = 0; i < paramTypes.length; i++) {
      types[i] = typeForClass(paramTypes[i]);
    }
    return types;
  }

  private IType typeForClass(Class<?> clazz) {
    return _externalClassConverter.getExternalClassIdentifier().getInternalType(clazz);
  }

}
