/*
 * Builds the members of a version-list type once, in the constructor. Methods are those of every
 * interface of the owner, plus an AsOf method. Each effective-dated array property of the owning
 * entity adds an AsOf and an AddTo method. Properties are an all-versions property plus one array
 * property per effective-dated array. They are kept in a case-insensitive map, with an
 * unmodifiable list copied from it at the end. Method and property lookups go through
 * ITypeInfo.FIND over those collections. There are no constructors, and events and getAnnotations
 * throw.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.type.IVersionListType;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Type info whose members are fixed at construction; nothing is added after the constructor
 * returns.
 */
class VersionListTypeInfo implements ITypeInfo {
  private IVersionListType _owner;
  private List<IMethodInfo> _methods;

  private CaseInsensitiveHashMap<CharSequence, IPropertyInfo> _propertiesByName;
  private List<IPropertyInfo> _properties;

  public VersionListTypeInfo(IVersionListType owner) {
    _owner = owner;

    _methods = new ArrayList<IMethodInfo>();
    // Copies each interface's methods so callers can use the EffDatedVersionList API directly on
    // the version-list type.
    for(IType iIntrinsicType : owner.getInterfaces()){
      _methods.addAll(iIntrinsicType.getTypeInfo().getMethods());
    }
    // AsOf is appended after the inherited methods and returns the owner entity type.
    _methods.add(new VersionListAsOfMethodInfo(owner, owner.getOwnersType()));

    _propertiesByName = new CaseInsensitiveHashMap<CharSequence, IPropertyInfo>();
    VersionListAllVersionsPropertyInfo allVersionsProp = new VersionListAllVersionsPropertyInfo(owner, owner.getOwnersType());
    // Keyed by the property's own name; a later put under the same name, ignoring case, would
    // replace it.
    _propertiesByName.put(allVersionsProp.getName(), allVersionsProp);

    IEntityType basedOnType = owner.getOwnersType();
    for(IPropertyInfo iPropertyInfo : basedOnType.getTypeInfo().getProperties()){
      // Only properties that are IArrayPropInfoInternal and report isEffDated are mirrored; all
      // other owner properties are skipped.
      if(iPropertyInfo instanceof IArrayPropInfoInternal) {
        if(((IArrayPropInfoInternal)iPropertyInfo).isEffDated()) {
          // Each qualifying array yields one property and two methods, so n such arrays add n
          // properties and 2n methods.
          VersionListArrayPropertyInfo vlArrayProperty = new VersionListArrayPropertyInfo(_owner, (IArrayPropertyInfo)iPropertyInfo);
          _propertiesByName.put(vlArrayProperty.getName(), vlArrayProperty);

          VersionListArrayAsOfMethodInfo vlArrayAsOfMethod = new VersionListArrayAsOfMethodInfo(_owner, (IArrayPropertyInfo)iPropertyInfo);
          _methods.add(vlArrayAsOfMethod);

          VersionListArrayAddToMethodInfo vlAddMethod = new VersionListArrayAddToMethodInfo(_owner, (IArrayPropertyInfo)iPropertyInfo);
          _methods.add(vlAddMethod);

        }
      }
    }

    // Copied once after every put, so the list matches the map's values in the map's iteration
    // order and callers cannot modify it.
    _properties = Collections.unmodifiableList(new ArrayList<IPropertyInfo>(_propertiesByName.values()));
  }

  public List<? extends IPropertyInfo> getProperties() {
    return _properties;
  }

  public IPropertyInfo getProperty(CharSequence propName) {
    // Lookup ignores case, so a name typed in any case finds the same property.
    return _propertiesByName.get(propName);
  }

  public CharSequence getRealPropertyName(CharSequence propName) {
    // Returns the stored spelling of a name matched against the map's keys.
    return ITypeInfo.FIND.findCorrectString(propName, _propertiesByName.keySet());
  }

  public List<? extends IMethodInfo> getMethods() {
    return _methods;
  }

  public IMethodInfo getMethod(CharSequence methodName, IType... params) {
    return ITypeInfo.FIND.method(getMethods(), methodName, params);
  }

  public IMethodInfo getCallableMethod(CharSequence method, IType... params) {
    return ITypeInfo.FIND.callableMethod(getMethods(), method, params);
  }

  public List<? extends IConstructorInfo> getConstructors() {
    return Collections.emptyList();
  }

  public IConstructorInfo getConstructor(IType... params) {
    return null;
  }

  public IConstructorInfo getCallableConstructor(IType... params) {
    return null;
  }

  public List<? extends IEventInfo> getEvents() {
    // Unlike getDeclaredAnnotations, which returns empty, these throw, so callers must not ask
    // this type info for events or full annotations.
    throw new UnsupportedOperationException("WindowedType '" + this + "' does not support events");
  }

  public IEventInfo getEvent(CharSequence event) {
    throw new UnsupportedOperationException("WindowedType '" + this + "' does not support events");
  }

  public Map<IType, List<IAnnotationInfo>> getAnnotations() {
    throw new UnsupportedOperationException("VersionListType '" + this + "' does not support annotations");
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return Collections.emptyMap();
  }

  public List<IAnnotationInfo> getAnnotation(IType type) {
    return Collections.emptyList();
  }

  public boolean hasAnnotation(IType type) {
    return false;
  }

  public IFeatureInfo getContainer() {
    return null;
  }

  public IType getOwnersType() {
    return _owner;
  }

  public String getName() {
    // Uses the version-list type's relative name, such as AccountVersionList, for name, display
    // name and description.
    return getOwnersType().getRelativeName();
  }

  public String getDisplayName() {
    return getName();
  }

  public String getDescription() {
    return getName();
  }

  public boolean isDeprecated() {
    return false;
  }

  public String getDeprecatedReason() {
    return null;
  }
}
