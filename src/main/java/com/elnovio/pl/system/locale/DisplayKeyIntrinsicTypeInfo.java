/*
 * Describes the members of one display-key type, built once from the children of its node. A child
 * that ends a key becomes a method whose arity is that key's argument count; a child that has
 * children, or ends a key with no arguments, becomes a read-only property, so one child can yield
 * both. The type has no constructors or events, is not static, and answers every lookup from the
 * lists built in the constructor.
 */
package com.elnovio.pl.system.locale;

import gw.util.GosuCollectionUtil;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DisplayKeyIntrinsicTypeInfo extends BaseFeatureInfo implements ITypeInfo {
  private List<DisplayKeyMethod> _methods;
  private List<DisplayKeyProperty> _properties;
  private Map<CharSequence, DisplayKeyProperty> _propertyMap;

  public DisplayKeyIntrinsicTypeInfo(IDisplayKeyType intrinsicType) {
    super(intrinsicType);
    CaseInsensitiveHashMap<CharSequence, DisplayKeyProperty> propertyMap = new CaseInsensitiveHashMap<CharSequence, DisplayKeyProperty>();
    ArrayList<DisplayKeyMethod> methods = new ArrayList<DisplayKeyMethod>();
    // Example: for a node "Web" with children Login (key "Web.Login", no arguments, plus a child
    // Title) and Greeting (key "Web.Greeting", one argument), Login yields a method Login() and a
    // property Login, while Greeting yields only a method Greeting(p0).
    for (DisplayKeyNode child : intrinsicType.getNode().getChildren().values()) {
      if (child.getValue() != null) {
        methods.add(new DisplayKeyMethod(intrinsicType, child));
      }
      // Nodes with children, and keys without arguments, are also exposed as properties
      if (!child.getChildren().isEmpty() || (child.getValue() != null && child.getValue().getNumArgs() == 0)) {
        DisplayKeyProperty property = new DisplayKeyProperty(this, child);
        propertyMap.put(property.getName(), property);
      }
    }
    if (!propertyMap.isEmpty()) {
      // Copied into a second map sized to the property count once all children have been seen.
      _propertyMap = new CaseInsensitiveHashMap<CharSequence, DisplayKeyProperty>(propertyMap.size());
      _propertyMap.putAll(propertyMap);
      _properties = new ArrayList<DisplayKeyProperty>(_propertyMap.values());
      Collections.sort(_properties, new Comparator<DisplayKeyProperty>() {
        public int compare(DisplayKeyProperty o1, DisplayKeyProperty o2) {
          // String.compareTo orders by char code, so "Zip" sorts before "address".
          return o1.getName().compareTo(o2.getName());
        }
      });
      _properties = GosuCollectionUtil.compactAndLockList(_properties);
    } else {
      // Types without properties share the empty collections, so getProperty returns null for any
      // name.
      _properties = Collections.emptyList();
      _propertyMap = Collections.emptyMap();
    }
    _methods = GosuCollectionUtil.compactAndLockList(methods);
  }

  public boolean isStatic() {
    return false;
  }

  public String getName() {
    return getOwnersType().getRelativeName();
  }

  public List<? extends IPropertyInfo> getProperties() {
    return _properties;
  }

  public IPropertyInfo getProperty(CharSequence propName) {
    // Null when no property has that name.
    return _propertyMap.get(propName);
  }

  public CharSequence getRealPropertyName(CharSequence propName) {
    return FIND.findCorrectString( propName, _propertyMap.keySet() ); 
  }  

  public List<? extends IMethodInfo> getMethods() {
    return _methods;
  }

  public IMethodInfo getMethod(CharSequence methodName, IType ... params) {
    return ITypeInfo.FIND.method(getMethods(), methodName, params);
  }

  /**
   * No constructors exist, so this returns null and getCallableConstructor searches an empty list.
   */
  public IConstructorInfo getConstructor(IType... params) {
    return null;
  }

  public List<? extends IConstructorInfo> getConstructors() {
    return Collections.emptyList();
  }

  public IMethodInfo getCallableMethod(CharSequence strMethod, IType ... params) {
    return ITypeInfo.FIND.callableMethod(getMethods(), strMethod, params );
  }

  public IConstructorInfo getCallableConstructor(IType... params) {
    return ITypeInfo.FIND.callableConstructor( getConstructors(), params );
  }

  public List<? extends IEventInfo> getEvents() {
    return Collections.emptyList();
  }

  public IEventInfo getEvent(CharSequence strEvent) {
    return null;
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return Collections.emptyMap();
  }
}
