/*
 * Exposes a display-key node as a read-only property of its parent's type. Reading it returns the
 * node's localized text when the node has no children, and the node itself otherwise, so that
 * lookups can go on to deeper segments.
 */
package com.elnovio.pl.system.locale;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DisplayKeyProperty extends BaseFeatureInfo implements IPropertyInfo {
  private DisplayKeyNode _node;
  private String _propertyName;
  private IPropertyAccessor _accessor;
  private IType _type;

  public DisplayKeyProperty(DisplayKeyIntrinsicTypeInfo type, DisplayKeyNode node) {
    super(type);
    _node = node;
    _propertyName = node.getName();
    _accessor = new Accessor(node);
    // The node's type is captured here, so resolveAndRegisterTypes must already have run on this
    // node or the property's type stays null.
    _type = _node.getIntrinsicType();
  }


  public boolean isStatic() {
    return _node.isParentRoot();
  }

  public String getName() {
    return _propertyName;
  }

  public boolean isReadable() {
    return true;
  }

  public boolean isWritable(IType whosAskin) {
    return false;
  }

  public boolean isWritable() {
    return isWritable(null);
  }

  public IPropertyAccessor getAccessor() {
    return _accessor;
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return Collections.emptyMap();
  }

  public String getDescription() {
    // Nodes that only group deeper keys have no value and so no description.
    if (_node.getValue() != null) {
      return Locale.getDefault().getDisplayName() + " : \"" + _node.getValue().getValueForDefaultLocale() + '"';
    }
    else {
      return null;
    }
  }

  public DisplayKeyNode getNode() {
    return _node;
  }

  public IPresentationInfo getPresentationInfo() {
    return IPresentationInfo.Default.GET;
  }

  public IType getFeatureType() {
    return _type;
  }

  private static class Accessor implements IPropertyAccessor {
    private DisplayKeyNode _node;

    public Accessor(DisplayKeyNode node) {
      _node = node;
    }

    public Object getValue(Object ctx) {
      // For "Web.Login.Title", reading Login returns the Login node while reading Title returns
      // its text; ctx is ignored.
      return _node.getChildren().isEmpty() ? _node.toString() : _node;
    }

    public void setValue(Object ctx, Object value) {
    }
  }
}
