/*
 * Describes a property that refers to a component entity. It carries the component's column prefix
 * and reads values through a component accessor that does not allow setting. Annotations named in
 * the metadata node are turned into annotation infos added to those inherited from the superclass.
 * Java annotation types are built from a single "value" element, and other types are built through
 * a one-String constructor.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.AnnotationNode;
import com.elnovio.commons.metadata.schema.dm2.ComponentRefNode;

import gw.datatype.IDataType;
import gw.entity.IComponentRefPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.GosuShop;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sun.reflect.annotation.AnnotationParser;

class ComponentRefPropertyInfo extends EntityPropertyInfo implements IComponentRefPropertyInfo {

  private String _prefix;

  public ComponentRefPropertyInfo(ComponentRefNode componentRef, EntityTypeInfoBase typeInfo) {
    super(componentRef, typeInfo);
    _prefix = componentRef.getPrefix();
    // A missing prefix becomes an empty string, so getPrefix never returns null.
    if (_prefix == null) {
      _prefix = "";
    }
  }

  @Override
  public IEntityType getFeatureType() {
    return (IEntityType) super.getFeatureType();
  }

  public String getPrefix() {
    return _prefix;
  }

  public IEntityPropertyInfo getAssociatedProperty() {
    return null;
  }

  protected ComponentRefNode getFieldNode() {
    return (ComponentRefNode) super.getFieldNode();
  }

  public boolean isColumnInDMFile() {
    return false;
  }

  protected IDataType calculateDataType() {
    return null;
  }

  @Override
  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    // Copying the superclass map means annotations from metadata are added to a new map instead of
    // the one the superclass returns.
    Map<IType, List<IAnnotationInfo>> map = new HashMap<IType, List<IAnnotationInfo>>(super.getDeclaredAnnotations());
    for (AnnotationNode annotationNode : getFieldNode().getAnnotations()) {
      IType annotationType = TypeSystem.getByFullName(annotationNode.getName());
      // Several metadata annotations of the same type are collected into one list under that type.
      List<IAnnotationInfo> infoList = map.get(annotationType);
      if (infoList == null) {
        infoList = new ArrayList<IAnnotationInfo>();
        map.put(annotationType, infoList);
      }
      Object value;
      if (TypeSystem.get(Annotation.class).isAssignableFrom(annotationType)) {
        Map<String, Object> javaAnnotationMap = new HashMap<String, Object>(1);
        javaAnnotationMap.put("value", annotationNode.getValue());
        // A Java annotation is built with its node value as the only element, "value". The type
        // must therefore be a Java type whose annotation declares that element.
        value = AnnotationParser.annotationForMap(((IJavaType) annotationType).getIntrinsicClass(), javaAnnotationMap);
      } else {
        // A non-annotation type has to offer a constructor taking one String, and it receives the
        // node's value. Without such a constructor the whole lookup fails with an
        // IllegalArgumentException.
        IConstructorInfo constructor = annotationType.getTypeInfo().getConstructor(new IType[]{IJavaType.STRING});
        if (constructor == null) {
          throw new IllegalArgumentException("Do not know how to translate annotation " + annotationNode.getName() + ".  Could not find constructor that takes a single string arg");
        }
        value = constructor.getConstructor().newInstance(new Object[]{annotationNode.getValue()});
      }
      infoList.add(GosuShop.getAnnotationInfoFactory().create(annotationType, value));
    }
    return map;
  }

  protected IPropertyAccessor createPropertyAccessor() {
    return new ComponentEntityPropertyAccessor(getRef());
  }

  public boolean allowNullValue() {
    return true;
  }

}
