/*
 * Wraps a Java property info and forwards nearly every query to it, while taking its container and
 * owner type from the container passed in. The feature type can be narrowed through
 * setIntrinsicType. A few answers are fixed rather than forwarded: default presentation info, not
 * a default implementation, and not abstract.
 */
package com.elnovio.commons.entity.type2;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IPropertyInfoDelegate;
import gw.lang.reflect.IScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaBasePropertyInfo;

import java.util.List;

class EntityPropertyInfoDelegate implements IJavaBasePropertyInfo, IPropertyInfoDelegate {

  private IJavaBasePropertyInfo _source;
  /**
   * Null until setIntrinsicType is called; while null, getFeatureType reports the source's own
   * type.
   */
  private IType _moreSpecificType;
  private IFeatureInfo _container;

  public EntityPropertyInfoDelegate(IFeatureInfo container, IJavaBasePropertyInfo source) {
    _container = container;
    _source = source;
    _container = container;
  }

  public IType getFeatureType() {
    return _moreSpecificType != null ? _moreSpecificType : _source.getFeatureType();
  }

  /**
   * Passing null restores the source's feature type.
   */
  public void setIntrinsicType(IType intrinsicType) {
    _moreSpecificType = intrinsicType;
  }

  public boolean isReadable() {
    return _source.isReadable();
  }

  public boolean isWritable(IType whosAskin) {
    return _source.isWritable(whosAskin);
  }

  public boolean isWritable() {
    return _source.isWritable();
  }

  public boolean isStatic() {
    return _source.isStatic();
  }

  /**
   * Builds a fresh accessor on each call. Every get or set asks the source for its accessor again,
   * so the delegate never holds on to one.
   */
  public IPropertyAccessor getAccessor() {
    return new IPropertyAccessor() {
      public Object getValue(Object ctx) {
        return _source.getAccessor().getValue(ctx);
      }

      public void setValue(Object ctx, Object value) {
        _source.getAccessor().setValue(ctx, value);
      }
    };
  }

  public IPresentationInfo getPresentationInfo() {
    return IPresentationInfo.Default.GET;

  }


  public String getName() {
    return _source.getName();
  }


  public String getDisplayName() {
    return _source.getDisplayName();
  }


  public String getDescription() {
    return _source.getDescription();
  }

  @Override
  public boolean isHidden() {
    return _source.isHidden();
  }

  public boolean isDeprecated() {
    return _source.isDeprecated();
  }


  public String getDeprecatedReason() {
    return _source.getDeprecatedReason();
  }


  public boolean isDefaultImpl() {
    return false;
  }

  public boolean isPrivate() {
    return _source.isPrivate();
  }

  public IFeatureInfo getContainer() {
    return _container;
  }

  /**
   * Taken from the container, not from the source, so it can differ from the source's own owner
   * type.
   */
  public IType getOwnersType() {
    return _container.getOwnersType();
  }

  public List<IAnnotationInfo> getAnnotationsOfType(IType annotationType) {
    return _source.getAnnotationsOfType(annotationType);
  }

  public boolean hasAnnotation(IType annotationType) {
    return _source.hasAnnotation(annotationType);
  }

  public List<IAnnotationInfo> getAnnotations() {
    return _source.getAnnotations();
  }

  public IAnnotationInfo getAnnotation(IType annotationType) {
    return _source.getAnnotation(annotationType);
  }

  public boolean hasDeclaredAnnotation(IType annotationType) {
    return _source.hasDeclaredAnnotation(annotationType);
  }

  public boolean isVisible(IScriptabilityModifier constraint) {
    return _source.isVisible(constraint);
  }

  public boolean isScriptable() {
    return _source.isScriptable();
  }

  /**
   * Reported false whatever the source says, like isDefaultImpl.
   */
  public boolean isAbstract() {
    return false;
  }

  public boolean isFinal() {
    return _source.isFinal();
  }

  public boolean isInternal() {
    return _source.isInternal();
  }

  public boolean isProtected() {
    return _source.isProtected();
  }

  public boolean isPublic() {
    return _source.isPublic();
  }

  /**
   * Returns the wrapped property exactly as passed to the constructor.
   */
  public IPropertyInfo getSource() {
    return _source;
  }


  public List<IAnnotationInfo> getDeclaredAnnotations() {
    return _source.getDeclaredAnnotations();
  }


  public java.lang.String toString() {
    return _source.toString();
  }






  @Override
  public String getReturnDescription() {
    return _source.getReturnDescription();
  }
}
