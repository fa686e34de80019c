/*
 * Binds phone fields to a property of an object and keeps a phone type on the delegate itself.
 * Each constructor passes the property's info to the inherited initialize, which throws
 * NullPointerException when the reference is null. Three of the four constructors then set the
 * type, and getType and setType only read and write that field.
 */
package gw.api.phone;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.features.BoundPropertyReference;
import gw.lang.reflect.features.PropertyReference;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

import typekey.PhoneType;

/**
 * A phone delegate backed by a phone property of an entity.
 */
public class EntityPhoneDelegate extends PhoneDelegateBase implements IGosuClassObject {
  Object _obj;
  PhoneType _type;

  static {
    // Runs the runtime bootstrap when the class is first initialized, before any instance is
    // built.
    Bootstrap.init();
  }

  public EntityPhoneDelegate(Object obj,
                             @SuppressWarnings("rawtypes") PropertyReference<Object, Object> practicalPropertyRef) {
    this.initialize(obj, practicalPropertyRef == null ? (IPropertyInfo) null : practicalPropertyRef.getPropertyInfo());
    // With no type given, this constructor defaults to the generic phone type.
    _type = PhoneType.TC_GENERIC;
  }

  public EntityPhoneDelegate(Object obj,
                             @SuppressWarnings("rawtypes") PropertyReference<Object, Object> practicalPropertyRef,
                             PhoneType type) {
    this.initialize(obj, practicalPropertyRef == null ? (IPropertyInfo) null : practicalPropertyRef.getPropertyInfo());
    _type = type;
  }

  public EntityPhoneDelegate(Object obj,
                             @SuppressWarnings("rawtypes") BoundPropertyReference<Object, Object> practicalPropertyRef) {
    // Unlike the other constructors, this one sets no type, so getType returns null until setType
    // is called.
    this.initialize(obj, practicalPropertyRef == null ? (IPropertyInfo) null : practicalPropertyRef.getPropertyInfo());
  }

  public EntityPhoneDelegate(Object obj,
                             @SuppressWarnings("rawtypes") BoundPropertyReference<Object, Object> practicalPropertyRef,
                             PhoneType type) {
    this.initialize(obj, practicalPropertyRef == null ? (IPropertyInfo) null : practicalPropertyRef.getPropertyInfo());
    _type = type;
  }

  @Override
  public PhoneType getType() {
    return _type;
  }

  @Override
  public void setType(PhoneType type) {
    _type = type;
  }

  public IType getIntrinsicType() {
    // Returns the runtime type that Gosu reports for this object.
    return GosuRuntimeMethods.getType(this);
  }
}
