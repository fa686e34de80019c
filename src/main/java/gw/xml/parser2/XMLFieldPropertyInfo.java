/*
 * Base adapter that turns an XMLFieldDeclaration into reflection property info. The name, display
 * name and description come from the declaration, and the container and owner type come from the
 * XMLNodeInstanceTypeInfo passed in. Most flags return fixed values, and annotation queries go
 * through ANNOTATION_HELPER over an empty list. Subclasses supply the feature type and accessor,
 * and may narrow getField or override writability.
 */
package gw.xml.parser2;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IScriptabilityModifier;
import gw.lang.reflect.IType;

import java.util.Collections;
import java.util.List;

@Deprecated
public abstract class XMLFieldPropertyInfo implements IPropertyInfo {
  private XMLFieldDeclaration _field;
  private XMLNodeInstanceTypeInfo _typeInfo;

  public XMLFieldPropertyInfo(XMLFieldDeclaration field, XMLNodeInstanceTypeInfo typeInfo) {
    _field = field;
    _typeInfo = typeInfo;
  }

  public XMLFieldDeclaration getField() {
    return _field;
  }

  public IFeatureInfo getContainer() {
    return _typeInfo;
  }
  
  public IType getOwnersType() {
    // Delegates to the type info, so the property's owner is whatever type that info was built
    // for.
    return _typeInfo.getOwnersType();
  }
  
  public String getName() {
    return _field.getPropertyName();
  }
  
  public String getDisplayName() {
    return _field.getPropertyName();
  }
  
  public String getDescription() {
    return _field.getDescription();
  }

  /**
   * This is the default presentation; the child element and child list subclasses replace it with
   * their own.
   */
  public IPresentationInfo getPresentationInfo() {
    return IPresentationInfo.Default.GET;
  }

  public boolean isReadable() {
    return true;
  }

  public boolean isWritable(IType whosAskin) {
    return true;
  }
  
  /**
   * Routes through the one-argument form with a null caller, so a subclass only needs to override
   * that one.
   */
  public boolean isWritable() {
    return isWritable(null);
  }

  public boolean isScriptable() {
    return true;
  }

  public boolean isVisible(IScriptabilityModifier constraint) {
    return true;
  }

  public boolean isPublic() {
    return true;
  }
  
  public boolean isAbstract() {
    return false;
  }
  
  public boolean isFinal() {
    return false;
  }
  
  public boolean isDeprecated() {
    return false;
  }
  
  public String getDeprecatedReason() {
    return null;
  }
  
  public boolean isDefaultImpl() {
    return false;
  }

  public boolean isHidden() {
    return false;
  }

  public boolean isStatic() {
    return false;
  }

  public boolean isPrivate() {
    return false;
  }

  public boolean isInternal() {
    return false;
  }

  public boolean isProtected() {
    return false;
  }

  public List<IAnnotationInfo> getDeclaredAnnotations() {
    // Returns the shared immutable empty list, which the lookups below pass on to
    // ANNOTATION_HELPER.
    return Collections.EMPTY_LIST;
  }

  public List<IAnnotationInfo> getAnnotations() {
    return getDeclaredAnnotations();
  }

  public List<IAnnotationInfo> getAnnotationsOfType(IType type) {
    return ANNOTATION_HELPER.getAnnotationsOfType(type, getAnnotations());
  }

  public boolean hasAnnotation(IType type) {
    return ANNOTATION_HELPER.hasAnnotation(type, getAnnotations());
  }

  public IAnnotationInfo getAnnotation(IType type) {
    return ANNOTATION_HELPER.getAnnotation(type, getAnnotations(), getDisplayName());
  }

  public boolean hasDeclaredAnnotation(IType type) {
    return ANNOTATION_HELPER.hasAnnotation(type, getDeclaredAnnotations());
  }
}
