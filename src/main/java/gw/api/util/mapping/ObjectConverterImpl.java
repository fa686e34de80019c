/*
 * Deep-converts objects from one Gosu type family into their counterparts, with the NameTranslator
 * choosing target classes, typelist names, codes and per-property field mappers. convert
 * dispatches by kind: GW objects and arrays of them are rebuilt, string arrays and other plain
 * values pass through, and enums become typekeys under the target enum package. Converted GW
 * objects are cached by identity for the converter's lifetime, so shared or cyclic references map
 * to one target copy.
 */
package gw.api.util.mapping;

import com.elnovio.pl.system.integration.plugins.gosu.EntityFactory;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuArrayClassInstance;

import java.util.IdentityHashMap;

public class ObjectConverterImpl implements ObjectConverter {
  NameTranslator _nameTranslator;
  /**
   * Source-to-target map keyed by reference identity, not equals; it is never cleared, so one
   * instance reuses every earlier conversion.
   */
  IdentityHashMap _convertedGWObjects = new IdentityHashMap();

  String _targetEnumPackage;
  public ObjectConverterImpl(NameTranslator nameTranslator, String targetEnumPackage)
  {
    _nameTranslator = nameTranslator;
    _targetEnumPackage = targetEnumPackage;
  }

  public NameTranslator getTranslator()
  {
    return _nameTranslator;
  }

  public Object convert(Object value, IType valueType)
  {
    try
    {
      if (value == null) {
        return null;
      }
      if ( GWObjectUtils.isGWObject(value, _nameTranslator) )
      {
        return convertGWObject( value );
      }
      // The check uses the source array's component type, but the new array is built from the
      // declared valueType's component, so valueType must be an array type here.
      if ( TypeSystem.getFromObject(value).isArray() && GWObjectUtils.isGWClass( TypeSystem.getFromObject(value).getComponentType(), _nameTranslator ) )
      {
        if ( value instanceof Object[] )
        {
          IType newComponentClass = _nameTranslator.translateClass(valueType.getComponentType());
          Object[] c = (Object[]) value;
          // A plain Java array gets a new array of the translated component type at the same
          // length, each element converted through the cache.
          Object[] newArray = ((IGosuArrayClassInstance) newComponentClass.makeArrayInstance( c.length )).toArray();
          for (int i = 0; i < c.length; i++)
          {
            Object elem = c[i];
            newArray[i] = convertGWObject( elem );
          }
          return newArray;
        }
        // Otherwise the value is a Gosu array, read element by element through getArrayComponent.
        IGosuArrayClassInstance c = (IGosuArrayClassInstance) value;
        IType newComponentClass = _nameTranslator.translateClass(valueType.getComponentType());
        Object[] newArray = (Object[]) newComponentClass.makeArrayInstance( c.getLength() );
        for (int i = 0; i < c.getLength(); i++)
        {
          Object elem = c.getArrayComponent( i );
          newArray[i] = convertGWObject( elem );
        }
        return newArray;
      }
      if ( TypeSystem.getFromObject(value).isArray() && TypeSystem.getFromObject(value).getComponentType() == TypeSystem.getByFullName( "java.lang.String" ) )
      {
        return value;
      }
      //At this point only enums need translation; anything else
      //(a string, an int, a date...) is returned as is
      if ( GWObjectUtils.isEnum (value)) {
        return convertEnum(value);
      }
      return value;
    }
    catch( Exception e )
    {
      // Any failure, including a failed cast, is printed and rethrown as UserDisplayableException
      // carrying the original exception's cause rather than the exception itself.
      e.printStackTrace();
      throw new UserDisplayableException(formatErrorMessage( value), e.getCause());
    }
  }
  public Object convertGWObject ( final Object gwObject)
  {
    // A cached target is returned as is, without remapping its fields.
    Object newGWObject = _convertedGWObjects.get(gwObject);
    if (newGWObject == null){
      IType newGWClass = _nameTranslator.translateClass( TypeSystem.getFromObject(gwObject));
      // Non-entity classes are built through their no-argument constructor and entity types
      // through EntityFactory; if the translated class is not a GW class, the target stays null.
      if ( GWObjectUtils.isGWClass( newGWClass, _nameTranslator ) )
      {
        if ( !newGWClass.getNamespace().equals("entity"))
        {
          newGWObject = newGWClass.getTypeInfo().getConstructor(null).getConstructor().newInstance(null);
        } else {
          newGWObject = EntityFactory.getEntityFactory().newEntity(newGWClass);
        }

      }
      // Cached before mapping fields, so a property that points back at this source object finds
      // this entry instead of recursing without end.
      _convertedGWObjects.put(gwObject, newGWObject);
      for (IPropertyInfo prop : TypeSystem.getFromObject(gwObject).getTypeInfo().getProperties() ){
        IFieldMapper fieldMapper = _nameTranslator.getFieldMapper(TypeSystem.getFromObject(gwObject), prop);
        fieldMapper.mapField(this, gwObject, newGWObject, prop);
      }
    }
    return newGWObject;
  }
  public Object convertEnum (final Object value) {
     String code = GWObjectUtils.getCode(value);
      String tlName = TypeSystem.getFromObject(value).getRelativeName();
      String newTLName = _nameTranslator.translateTypelistName( tlName );
      // The package is joined by plain concatenation, so a package of "typekey." and a translated
      // name of "State" give "typekey.State".
      newTLName = _targetEnumPackage + newTLName;
      // The code is translated against the source typelist name, not the translated one.
      String newCode = _nameTranslator.translateTypeCode( tlName, code );
      IType newTLClass = TypeSystem.getByFullName( newTLName );
      return GWObjectUtils.getTypeKeyFromCode( newCode, newTLClass );
  }

  public String getTargetEnumPackage () {
    return _targetEnumPackage;
  }

  private String formatErrorMessage( Object value )
  {
    return "Could not convert object of type \"" + TypeSystem.getFromObject(value) + "\"";
  }
}
