/*
 * Holds one mapped property: its full dotted path, its inclusion type, an optional referenced
 * model name, and a type resolved by name through TypeSystem on first use. An unknown type name
 * therefore fails at the first getType or getXSDType call rather than at construction.
 */
package com.elnovio.commons.system.gx;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LazyVar;
import gw.xml.xsd.typeloader.XSDBuiltInTypeFactory;

public class GXModellerMappedProperty {
  private final String _fullDotPath;
  private final LazyVar<IType> _type;
  private final GXPropertyInclusionType _propertyInclusionType;
  private String _referencedModel;

  public GXModellerMappedProperty(final String fullDotPath, final String type, final GXPropertyInclusionType propertyInclusionType, final String referencedModel) {
    _fullDotPath = fullDotPath;
    _type = new LazyVar<IType>() {
      @Override
      protected IType init() {
        return TypeSystem.getByFullName(type);
      }
    };
    _propertyInclusionType = propertyInclusionType;
    _referencedModel = referencedModel;
  }

  public String getFullDotPath() {
    return _fullDotPath;
  }

  public IType getType() {
    return _type.get();
  }

  public GXPropertyInclusionType getPropertyInclusionType() {
    return _propertyInclusionType;
  }

  public String getReferencedModel() {
    return _referencedModel;
  }

  @Override
  public String toString() {
    return _fullDotPath;
  }

  /**
   * Looks up the built-in XSD type name for the resolved type's full name.
   */
  public String getXSDType() {
    return XSDBuiltInTypeFactory.getXSDTypeForIType(_type.get().getName());
  }
}
