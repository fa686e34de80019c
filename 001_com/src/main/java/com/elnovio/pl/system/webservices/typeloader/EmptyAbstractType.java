/*
 * Describes a Gosu type that has only a name, a namespace, a package-less name and a documentation
 * string. It is always abstract, has no supertype and no interfaces, and its type info reports no
 * properties, methods, constructors or annotations. The constructor splits the fully qualified
 * name once, and the getters return these stored values.
 */
package com.elnovio.pl.system.webservices.typeloader;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeBase;
import gw.lang.reflect.TypeInfoBase;
import gw.util.GosuClassUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EmptyAbstractType extends TypeBase {

  private final ITypeLoader _typeLoader;
  private final String _fullyQualifiedTypeName;
  private final String _namespace;
  private final String _relativeTypeName;
  private final String _documentation;

  public EmptyAbstractType(ITypeLoader typeLoader, String fullyQualifiedTypeName, String documentation) {
    this._typeLoader = typeLoader;
    this._fullyQualifiedTypeName = fullyQualifiedTypeName;
    // The package and short name are split out here once, so getNamespace and getRelativeName just
    // return stored strings.
    this._namespace = GosuClassUtil.getPackage(_fullyQualifiedTypeName);
    this._relativeTypeName = GosuClassUtil.getNameNoPackage(_fullyQualifiedTypeName);
    this._documentation = documentation;
  }

  @Override
  public String getName() {
    return _fullyQualifiedTypeName;
  }

  @Override
  public String getRelativeName() {
    return _relativeTypeName;
  }

  @Override
  public String getNamespace() {
    return _namespace;
  }

  @Override
  public ITypeLoader getTypeLoader() {
    return _typeLoader;
  }

  @Override
  public boolean isAbstract() {
    // Always abstract; the type info also lists no constructors, so nothing can be built from this
    // type.
    return true;
  }

  public IType getSupertype() {
    // Returns null rather than another type, so the type has no supertype chain to walk.
    return null;
  }

  public List<? extends IType> getInterfaces() {
    return Collections.emptyList();
  }

  public ITypeInfo getTypeInfo() {
    // Builds a new TypeInfo on every call. Each instance holds no state of its own and only reads
    // the outer fields, so the instances behave the same.
    return new EmptyAbstractType.TypeInfo();
  }

  /**
   * A non-static inner class, so it can read _documentation and hand back the enclosing type from
   * getOwnersType.
   */
  private class TypeInfo extends TypeInfoBase {

    public String getDescription() {
      return _documentation;
    }

    public List<? extends IPropertyInfo> getProperties() {
      return Collections.emptyList();
    }

    public IPropertyInfo getProperty(CharSequence propName) {
      // Any property name misses: the lookup returns null and does not throw.
      return null;
    }

    public CharSequence getRealPropertyName(CharSequence propName) {
      return null;
    }

    public List<? extends IMethodInfo> getMethods() {
      return Collections.emptyList();
    }

    public List<? extends IConstructorInfo> getConstructors() {
      return Collections.emptyList();
    }

    public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
      return Collections.emptyMap();
    }

    public boolean hasAnnotation(IType type) {
      return false;
    }

    public IType getOwnersType() {
      // Points the info back to the outer instance that created it.
      return EmptyAbstractType.this;
    }

  }

}
