/*
 * Presents an existing Java property under a different container while forwarding nearly every
 * query to that source property. The owner type is taken from the container, and setIntrinsicType
 * can narrow the reported feature type. When an aspect field name is supplied, both reads and
 * writes first replace the context object with the result of its get<Name>Aspect method, then go
 * through the source accessor.
 */
package com.elnovio.commons.entity.type2;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaBasePropertyInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Property info that forwards to a source Java property under a different container,
 * optionally reading and writing through an aspect object of the context.
 */
class EntityPropertyInfoDelegate implements IJavaBasePropertyInfo {

  private IJavaBasePropertyInfo _source;
  /**
   * Set by setIntrinsicType; while null, getFeatureType falls back to the source's type.
   */
  private IType _moreSpecificType;
  private IFeatureInfo _container;
  /**
   * Stays null with the two-argument constructor, which turns the aspect lookup off.
   */
  private String _aspectFieldName;
  
  public EntityPropertyInfoDelegate( IFeatureInfo container, IJavaBasePropertyInfo source, String aspectFieldName ) {
    // Chains first so container and source are set before the aspect name.
    this(container, source);
    _aspectFieldName = aspectFieldName;
  }
  
  public EntityPropertyInfoDelegate( IFeatureInfo container, IJavaBasePropertyInfo source ) {
    _container = container;
    _source = source;
    _container = container;
  }

  public IType getFeatureType() {
    return _moreSpecificType != null ? _moreSpecificType : _source.getFeatureType();
  }

  public void setIntrinsicType(IType intrinsicType) {
    _moreSpecificType = intrinsicType;
  }

  @Override
  public boolean isReadable() {
    return _source.isReadable();
  }

  @Override
  public boolean isWritable( IType whosAskin ) {
    return _source.isWritable( whosAskin );
  }

  @Override
  public boolean isWritable() {
    return _source.isWritable();
  }

  public boolean isStatic() {
    return _source.isStatic();
  }

  @Override
  public IPropertyAccessor getAccessor() {
    // A new accessor is returned on each call, and it asks the source for its accessor on every
    // get and set.
    return new IPropertyAccessor() {
      @Override
      public Object getValue( Object ctx ) {
        ctx = maybeGetAspectObject(ctx);
        return _source.getAccessor().getValue( ctx );
      }
  
      @Override
      public void setValue( Object ctx, Object value ) {
        ctx = maybeGetAspectObject(ctx);
        _source.getAccessor().setValue(ctx, value);
      }
    };
  }

  // When an aspect field name is set, replaces the context with the result of its get<Name>Aspect() method
  private Object maybeGetAspectObject(Object ctx) {
    // A null context passes through unchanged, so no aspect lookup happens for it.
    if (ctx != null && _aspectFieldName != null) {
      try {
        // For aspect name Foo this finds the public no-argument getFooAspect; a missing method or
        // a failing call surfaces as a RuntimeException wrapping the cause.
        Method method = ctx.getClass().getMethod("get" + _aspectFieldName + "Aspect");
        ctx = method.invoke(ctx);
      } catch (NoSuchMethodException e) {
        throw new RuntimeException( e );
      } catch (IllegalAccessException e) {
        throw new RuntimeException( e );
      } catch (InvocationTargetException e) {
        throw new RuntimeException( e );
      }
    }
    return ctx;
  }

  public IPresentationInfo getPresentationInfo() {
    return IPresentationInfo.Default.GET;
  }

  @Override
  public String getName() {
    return _source.getName();
  }

  public String getDisplayName() {
    return _source.getDisplayName();
  }

  @Override
  public String getDescription() {
    return _source.getDescription();
  }

  @Override
  public boolean isHidden() {
    return _source.isHidden();
  }

  @Override
  public boolean isDeprecated() {
    return _source.isDeprecated();
  }

  @Override
  public String getDeprecatedReason() {
    return _source.getDeprecatedReason();
  }

  @Override
  public boolean isPrivate() {
    return _source.isPrivate();
  }

  @Override
  public IFeatureInfo getContainer() {
    return _container;
  }

  @Override
  public IType getOwnersType() {
    // Ownership follows the container, not the source property.
    return _container.getOwnersType();
  }

  @Override
  public List<IAnnotationInfo> getAnnotation( IType type ) {
    return _source.getAnnotation( type );
  }

  public boolean hasAnnotation( IType type ) {
    return _source.hasAnnotation( type );
  }

  public Map<IType, List<IAnnotationInfo>> getAnnotations() {
    return _source.getAnnotations();
  }

  public boolean isVisible( IScriptabilityModifier constraint ) {
    return _source.isVisible( constraint );
  }

  public boolean isScriptable() {
    return _source.isScriptable();
  }

  public boolean isAbstract() {
    // Always false, whatever the source reports.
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

  public IPropertyInfo getSource() {
    return _source;
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return _source.getDeclaredAnnotations();
  }

  public String toString() {
    return _source.toString();
  }

  public String getReturnDescription() {
    return _source.getReturnDescription();
  }

}
