/*
 * Represents a WSDL enumeration as an enum type in the type system, backed by a WSDLEnum entry.
 * Enum values are built lazily, in the entry's order, into a map keyed by each value's code. The
 * list view copies that map's values, and lookups by name or code read the map. The supertype is
 * SOAPBaseEnum in the same package and the type info is SOAPEnumTypeInfoClass. Arrays are Gosu
 * array classes whose components are read and written through IGosuArrayClassInstance.
 */
package com.elnovio.pl.system.webservices.typeloader;

import gw.lang.GosuShop;
import gw.lang.reflect.IEnumType;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeBase;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuArrayClass;
import gw.lang.reflect.gs.IGosuArrayClassInstance;
import gw.lang.reflect.gs.IGosuObject;
import gw.util.GosuClassUtil;
import gw.util.concurrent.LazyVar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SOAPEnumType extends TypeBase implements ISOAPType, IEnumType
{
  private final ITypeLoader _typeLoader;
  private final String _fullyQualifiedTypeName;
  private final String _namespace;
  private final String _relativeTypeName;
  private final ITypeInfo _typeInfo;
  private IGosuArrayClass _arrayType;
  private final WSDLEnum _typeEntry;

  public SOAPEnumType(ITypeLoader typeLoader, String fullyQualifiedTypeName, WSDLEnum typeEntry) {
    _typeLoader = typeLoader;
    _fullyQualifiedTypeName = fullyQualifiedTypeName;
    _namespace = GosuClassUtil.getPackage( _fullyQualifiedTypeName );
    _relativeTypeName = GosuClassUtil.getNameNoPackage( _fullyQualifiedTypeName );
    _typeEntry = typeEntry;
    _typeInfo = new SOAPEnumTypeInfoClass(this);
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

  /**
   * Resolved on every call rather than cached, e.g. "a.b.Color" gives "a.b.SOAPBaseEnum".
   */
  public IType getSupertype() {
    return TypeSystem.getByFullName( getNamespace() + '.' + "SOAPBaseEnum" );
  }

  public List<? extends IType> getInterfaces() {
    return Collections.emptyList();
  }

  public ITypeInfo getTypeInfo() {
    return _typeInfo;
  }

  /**
   * Same double-checked creation under the type-system lock as the entity type, so one array class
   * is made per enum type.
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

  @Override
  public Object getArrayComponent( Object array, int iIndex ) throws IllegalArgumentException, ArrayIndexOutOfBoundsException
  {
    return ((IGosuArrayClassInstance)array).getArrayComponent( iIndex );
  }

  /**
   * The array must be an IGosuArrayClassInstance and the value an IGosuObject, or the casts throw
   * ClassCastException.
   */
  @Override
  public void setArrayComponent( Object array, int iIndex, Object value ) throws IllegalArgumentException, ArrayIndexOutOfBoundsException
  {
    ((IGosuArrayClassInstance)array).setArrayComponent( iIndex, (IGosuObject)value );
  }

  @Override
  public int getArrayLength( Object array ) throws IllegalArgumentException
  {
    return ((IGosuArrayClassInstance)array).getLength();
  }

  /**
   * Filled from _enums on first use; both lazy values share the global type-system lock, and the
   * copy keeps the map's insertion order.
   */
  private final LazyVar<List<IEnumValue>> _enumsAsList =
    new LazyVar<List<IEnumValue>>( TypeSystem.getGlobalLock() )
    {
      protected List<IEnumValue> init()
      {
        return new ArrayList<IEnumValue>( _enums.get().values() );
      }
    };

  /**
   * Keyed by toCode(). If two elements yield the same code, the later value replaces the earlier
   * one but keeps its first position in iteration order.
   */
  private final LazyVar<Map<String, SOAPEnum>> _enums =
    new LazyVar<Map<String, SOAPEnum>>( TypeSystem.getGlobalLock() )
    {
      protected Map<String, SOAPEnum> init()
      {
        Map<String, SOAPEnum> newEnums = new LinkedHashMap<String, SOAPEnum>();
        for (final WSDLEnum.WSDLEnumProperty property : _typeEntry.getEnumElements()) {
          SOAPEnum enumValue = new SOAPEnum(SOAPEnumType.this, property.getName(), property.getValue(), property.getDocumentation());
          newEnums.put(enumValue.toCode(), enumValue);
        }
        return newEnums;
      }
    };

  public List<IEnumValue> getEnumValues() {
    return _enumsAsList.get();
  }

  /**
   * Name lookup is the same as code lookup; an unknown code gives null.
   */
  public IEnumValue getEnumValue( String strName )
  {
    return fromCode( strName );
  }

  public SOAPEnum fromCode( String code )
  {
    return  _enums.get().get(code);
  }

  public boolean isEnum()
  {
    return true;
  }
}
