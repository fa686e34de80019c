/*
 * Builds reflective type info for a typelist type. Each typekey becomes a static property, as does
 * each type filter under a "TF_" name. Static TypeKeys, ListName and Internal properties are
 * added, along with static getTypeKeys(boolean) and get(String) methods. Queries made on behalf of
 * a caller go through a FeatureManager built over this object, with accessibility worked out from
 * the owner type and that caller. The overloads without a caller pass null. The info declares no
 * constructors, events or annotations and is never deprecated.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.typelist.TypeFilter;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeFilter;
import gw.entity.TypeKey;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.FeatureManager;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IRelativeTypeInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.MethodInfoBuilder;
import gw.lang.reflect.ParameterInfoBuilder;
import gw.lang.reflect.PropertyInfoBuilder;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class TypekeyTypeInfo<T extends TypeKey> implements IRelativeTypeInfo {
  /**
   * The names of the exposed members; the method builders use the same strings "getTypeKeys" and
   * "get" as literals.
   */
  static final String LISTNAME_PROPERTY = "ListName";
  static final String INTERNAL_PROPERTY = "Internal";
  static final String DEPRECATED_TYPEKEYS_PROPERTY = "TypeKeys";
  static final String GET_TYPEKEYS_METHOD = "getTypeKeys";
  static final String GET_METHOD = "get";

  private final ITypeListTypeInternal<T> _type;
  /**
   * Case-insensitive feature lookup over this info; it is created once in the constructor and used
   * by every caller-based query.
   */
  private final FeatureManager<CaseInsensitiveCharSequence> _fm;

  public TypekeyTypeInfo(ITypeListTypeInternal<T> type) {
    _type = type;
    _fm = new FeatureManager(this, false);
  }

  /**
   * Accessibility is decided relative to the typelist type itself.
   */
  public Accessibility getAccessibilityForType(IType whosaskin) {
    return FeatureManager.getAccessibilityForClass(getOwnersType(), whosaskin);
  }

  public List<? extends IPropertyInfo> getProperties(IType whosaskin) {
    return _fm.getProperties(getAccessibilityForType(whosaskin));
  }

  @Override
  public IPropertyInfo getProperty(IType whosaskin, CharSequence propName) {
    return _fm.getProperty(getAccessibilityForType(whosaskin), propName);
  }

  public List<? extends IMethodInfo> getMethods(IType whosaskin) {
    return _fm.getMethods(getAccessibilityForType(whosaskin));
  }

  public IMethodInfo getMethod(IType whosaskin, CharSequence methodName, IType... params) {
    // Lookup runs only over the methods the caller can access, so an inaccessible match is not
    // found.
    return ITypeInfo.FIND.method(getMethods(whosaskin), methodName, params);
  }

  public List<? extends IConstructorInfo> getConstructors(IType whosaskin) {
    return _fm.getConstructors(getAccessibilityForType(whosaskin));
  }

  public IConstructorInfo getConstructor(IType whosAskin, IType[] params) {
    return ITypeInfo.FIND.constructor(getConstructors(whosAskin), params);
  }

  /**
   * Order of the result: typekey properties in getTypeKeys(true) order, then filter properties,
   * then TypeKeys, ListName and Internal.
   */
  public List<? extends IPropertyInfo> getDeclaredProperties() {
    List<IPropertyInfo> properties = new ArrayList<IPropertyInfo>();

    IPropertyInfo property;
    // Each typekey is exposed as a static property.
    List<? extends TypeKey> sortedTypecodes = _type.getTypeKeys(true);

    for (TypeKey sortedTypecode : sortedTypecodes) {
      // Every key from the list is cast to TypeKeyImpl, so a key of any other class would throw
      // ClassCastException here.
      TypeKeyImpl typeKey = (TypeKeyImpl) sortedTypecode;
      TypeKeyStaticProperty property2 = new TypeKeyStaticProperty(_type, typeKey);
      properties.add(property2);
    }

    for (final TypeFilter typeFilter : _type.getTypeFilters()) {
      // A single filter object is made per build and captured by the accessor, so each read of
      // that property returns the same instance.
      final TypeFilterImpl<T> typeFilterObj = new TypeFilterImpl<T>(_type, typeFilter.getName());
      // The name is "TF_" plus the upper-cased filter name; for example, a filter "open" becomes
      // TF_OPEN. Its type is ITypeFilter parameterised by this typelist.
      IPropertyInfo typeFilterProperty = new PropertyInfoBuilder()
              .withName("TF_" + typeFilter.getName().toUpperCase())
              .withType(TypeSystem.get(ITypeFilter.class).getParameterizedType(_type))
              .withStatic().withWritable(false).withAccessor(new IPropertyAccessor() {
        @Override
        public Object getValue(Object ctx) {
          return typeFilterObj;
        }

        @Override
        public void setValue(Object ctx, Object value) {
          // Read-only property; any write throws.
          throw new UnsupportedOperationException();
        }
      }).build(this);
      properties.add(typeFilterProperty);
    }

    // TypeKeys property (deprecated)
    property = new PropertyInfoBuilder().withName(DEPRECATED_TYPEKEYS_PROPERTY).withType(_type.getArrayType())
            .withDescription("All of the typekeys in this list, including retired typekeys.")
            .withStatic().withDeprecated("Use getTypeKeys(boolean)")
            .withWritable(false).withAccessor(new IPropertyAccessor() {
      @Override
      public Object getValue(Object ctx) {
        // Builds a fresh typed array on every read, sized to the current key list and including
        // retired keys.
        List<? extends TypeKey> typeKeys = _type.getTypeKeys(true);
        Object array = _type.makeArrayInstance(typeKeys.size());
        for (int i = 0; i < typeKeys.size(); i++) {
          _type.setArrayComponent(array, i, typeKeys.get(i));
        }
        return array;
      }

      @Override
      public void setValue(Object ctx, Object value) {
        throw new UnsupportedOperationException();
      }
    }).build(this);
    properties.add(property);

    // ListName property, a convenience
    property = new TypeKeyProperty(_type, LISTNAME_PROPERTY, IJavaType.STRING, "A string containing the typelist name.");
    properties.add(property);

    // Internal property
    property = new TypeKeyProperty(_type, INTERNAL_PROPERTY, IJavaType.BOOLEAN, "A boolean that indicates a type code is for " +
            "internal use by Elnovio software. Internal type codes cannot be removed or modified.");
    properties.add(property);

    return properties;
  }

  public List<? extends IMethodInfo> getDeclaredMethods() {
    List<IMethodInfo> methods = new ArrayList<IMethodInfo>();

    IMethodInfo method;
    // Static method, so ctx is ignored. args[0] is unboxed from Boolean and passed straight to the
    // typelist.
    method = new MethodInfoBuilder().withName("getTypeKeys")
            .withDescription("Returns all of the typekeys in this list, optionally including retired typekeys.")
            .withStatic().withReturnType(TypeSystem.get(List.class).getParameterizedType(_type))
            .withParameters(new ParameterInfoBuilder().withName("includeRetired")
                    .withDescription("If true, include retired typekeys.").withType(Boolean.TYPE))
            .withCallHandler(new IMethodCallHandler() {
              @Override
              public Object handleCall(Object ctx, Object... args) {
                return _type.getTypeKeys((Boolean) args[0]);
              }
            })
            .build(this);
    methods.add(method);

    // Looks up a key by its code string; the result is whatever the typelist returns for that
    // code.
    method = new MethodInfoBuilder().withName("get")
            .withDescription("Returns the typekey with the specified name, or null if the typekey does not exist.")
            .withStatic().withReturnType(_type)
            .withParameters(new ParameterInfoBuilder().withName("code")
                    .withDescription("The typekey code").withType(String.class))
            .withCallHandler(new IMethodCallHandler() {
              @Override
              public Object handleCall(Object ctx, Object... args) {
                return _type.getTypeKey((String) args[0]);
              }
            })
            .build(this);
    methods.add(method);

    return methods;
  }

  public List<? extends IConstructorInfo> getDeclaredConstructors() {
    return Collections.emptyList();
  }

  public List<? extends IPropertyInfo> getProperties() {
    // The null caller is passed on for the accessibility check.
    return getProperties(null);
  }

  public IPropertyInfo getProperty(CharSequence property) {
    return getProperty(null, property);
  }

  public CharSequence getRealPropertyName(CharSequence propName) {
    // Matches against every property name, private ones included, and returns the stored spelling
    // of the name.
    return ITypeInfo.FIND.findCorrectString(propName, _fm.getPropertyNames(Accessibility.PRIVATE));
  }

  public List<? extends IMethodInfo> getMethods() {
    return getMethods(null);
  }

  public IMethodInfo getMethod(CharSequence methodName, IType... params) {
    return ITypeInfo.FIND.method(getMethods(), methodName, params);
  }

  public List<? extends IConstructorInfo> getConstructors() {
    return getConstructors(null);
  }

  public IConstructorInfo getConstructor(IType... params) {
    return ITypeInfo.FIND.constructor(getConstructors(), params);
  }

  public IMethodInfo getCallableMethod(CharSequence strMethod, IType... params) {
    return ITypeInfo.FIND.callableMethod(getMethods(), strMethod, params);
  }

  public IConstructorInfo getCallableConstructor(IType... params) {
    return ITypeInfo.FIND.callableConstructor(getConstructors(), params);
  }

  public List<? extends IEventInfo> getEvents() {
    return Collections.emptyList();
  }

  public IEventInfo getEvent(CharSequence strEvent) {
    return null;
  }

  public Map<IType, List<IAnnotationInfo>> getAnnotations() {
    return Collections.emptyMap();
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

  public boolean isDeprecated() {
    return false;
  }

  public String getDeprecatedReason() {
    return null;
  }

  public IFeatureInfo getContainer() {
    return null;
  }

  public IType getOwnersType() {
    return _type;
  }

  public String getName() {
    return _type.getRelativeName();
  }

  public String getDisplayName() {
    // Falls back to the type's relative name when the locale provider has no localized name.
    String displayName = MetadataDependencies.getCurrentLocaleProvider().getLocalizedName(getOwnersType());
    if (displayName == null) {
      displayName = getName();
    }
    return displayName;
  }

  public String getDescription() {
    return _type.getDesc();
  }
}
