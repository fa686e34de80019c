/*
 * Represents one complex type from a WSDL as a type-system type backed by an IWSDLObjectType
 * entry. The constructor splits the fully qualified name into package and simple name. It also
 * creates the SOAPEntityTypeInfoClass that exposes the entry's properties and constructor, and
 * resolves the supertype once. The array type is created lazily on first request.
 */
package com.elnovio.pl.system.webservices.typeloader;

import gw.lang.GosuShop;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeBase;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuArrayClass;
import gw.util.GosuClassUtil;

import java.util.Collections;
import java.util.List;

public class SOAPEntityType extends TypeBase implements ISOAPType
{
  private final ITypeLoader _typeLoader;
  private final String _fullyQualifiedTypeName;
  private final String _namespace;
  private final String _relativeTypeName;
  private final ITypeInfo _typeInfo;
  private final IType _superType;
  private final IWSDLObjectType _typeEntry;
  private IGosuArrayClass _arrayType;

  public SOAPEntityType( ITypeLoader typeLoader, String fullyQualifiedTypeName, IWSDLObjectType typeEntry )
  {
    _typeLoader = typeLoader;
    _fullyQualifiedTypeName = fullyQualifiedTypeName;
    _namespace = GosuClassUtil.getPackage( _fullyQualifiedTypeName );
    _relativeTypeName = GosuClassUtil.getNameNoPackage( _fullyQualifiedTypeName );
    _typeInfo = new SOAPEntityTypeInfoClass( this, typeEntry );
    _typeEntry = typeEntry;
    // An explicit supertype name from the entry wins. Otherwise fault types extend
    // java.lang.RuntimeException so their instances can be thrown, and all other types extend
    // SOAPBaseType in their own package, e.g. "a.b.Foo" gets "a.b.SOAPBaseType".
    if (typeEntry.getSuperType() != null) {
      _superType = TypeSystem.getByFullName(typeEntry.getSuperType());
    } else {
      if (isFault()) {
        _superType = TypeSystem.getByFullName("java.lang.RuntimeException");
      } else {
        _superType = TypeSystem.getByFullName( getNamespace() + '.' + "SOAPBaseType" );
      }
    }
  }

  public boolean isFault() {
    return _typeEntry.isFault();
  }

  public String getName() {
    return _fullyQualifiedTypeName;
  }

  public String getRelativeName() {
    return _relativeTypeName;
  }

  public String getNamespace() {
    return _namespace;
  }

  public ITypeLoader getTypeLoader() {
    return _typeLoader;
  }

  public IType getSupertype() {
    return _superType;
  }

  public List<? extends IType> getInterfaces() {
    return Collections.emptyList();
  }

  public ITypeInfo getTypeInfo() {
    return _typeInfo;
  }

  /**
   * The unlocked null test skips locking once the array class exists, and the second test under
   * the type-system lock stops two threads from each creating one.
   */
  public IGosuArrayClass getArrayType() {
    if( _arrayType == null )
    {
      TypeSystem.lock();
      try
      {
        if( _arrayType == null )
        {
          _arrayType = GosuShop.createGosuArrayClass( this );
        }
      }
      finally
      {
        TypeSystem.unlock();
      }
    }
    return _arrayType;
  }

  public Object makeArrayInstance( int iLength )
  {
    return GosuShop.createGosuArray( getArrayType(), iLength );
  }
}
