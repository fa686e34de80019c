/*
 * Builds XML Schema complexType definitions for the types that a SOAP WSDL exposes, as a schema
 * writer that the Axis emitter calls through writeSchema. writeSchema records the type name with
 * the current GWEmitter and replaces product model types with their supertype. It then rejects
 * types that cannot appear in a WSDL by throwing InvalidSOAPTypeException. For KeyableBean it
 * writes every keyable, exportable entity type; for any other type it builds one complexType.
 * Building a type registers it as written first, then writes its subtypes and supertypes through
 * GWTypes, sets an extension base and adds one element per exported property.
 */
package com.elnovio.pl.system.webservices.axis;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type.ExportAsId;
import com.elnovio.commons.entity.type.Exportable;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.webservices.wsdl.InvalidSOAPTypeException;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Throw;
import com.elnovio.util.webservices.GWEnumeration;
import com.elnovio.util.webservices.GWRemotable;

import gw.config.CommonServices;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.IAnnotation;
import gw.lang.parser.resources.Res;
import gw.lang.parser.resources.ResourceKey;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuEnhancement;
import gw.lang.reflect.gs.IGosuObject;
import gw.lang.reflect.java.IJavaFieldPropertyInfo;
import gw.lang.reflect.java.IJavaPropertyInfo;
import gw.lang.reflect.java.IJavaType;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.wsdl.fromJava.Emitter;
import org.apache.axis.wsdl.fromJava.Types;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

public class EntitySOAPSchemaWriter extends BaseSOAPSchemaWriter
{

  public Element writeSchema( Object typeAsObj, Types rawTypes, Emitter context )
      throws Exception
  {
    // The cast assumes the emitter always passes a GWTypes instance; any other Types subclass
    // fails here with a ClassCastException.
    GWTypes types = (GWTypes) rawTypes;
    IType type;
    // The only Class argument expected is KeyableBean, as the assert checks; it is converted to
    // its IType so the rest of the method works on ITypes alone.
    if( typeAsObj instanceof Class )
    {
      assert typeAsObj == KeyableBean.class;
      type =  TypeSystem.get(KeyableBean.class);
    }
    else
    {
      type = (IType) typeAsObj;
    }
    Element retVal;
    // The name is recorded before product model filtering, so it is the requested type's name
    // rather than its supertype's.
    GWEmitter.getCurrent().addType(type.getName());
    
    // All later checks and writing work on the filtered type. For a product model type that is its
    // supertype; for a product model array it is the supertype's array type.
    type = filterProductModelTypes(type, context.getServiceElementName());
    
    if( type instanceof IEntityType )
    {
      maybeWriteBaseTypes(context, types);
    }
    checkForInvalidSoapType(type, context.getServicePortName());

    // KeyableBean is treated as the root. Instead of building its own complexType here, this
    // branch writes every qualifying entity type and then returns whatever definition is already
    // recorded for KeyableBean.
    if (TypeSystem.get(KeyableBean.class).equals(type))
    {
      List<IEntityType> entityTypes = new ArrayList<IEntityType>(MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes());
      // Sorting by name makes the schema order the same no matter what order the factory returns
      // the entity types in.
      Collections.sort(entityTypes, new Comparator<IEntityType>()
      {
        public int compare(IEntityType o1, IEntityType o2)
        {
          return o1.getName().compareTo(o2.getName());
        }
      });
      
      for( Object o : entityTypes )
      {
        IEntityTypeInternal entityType = (IEntityTypeInternal) o;
        if (entityType.isKeyable() && entityType.isExportable()) // make sure entities that are exportable are in the wsdl
        {
          types.writeTypeAndSubTypeForPart( entityType, context );
        }
      }
      retVal = getWritten(type, context);
    }
    else
    {
      retVal = writeSchemaForIntrinsicType( type, types, context );
    }

    return retVal;
  }

  private void checkForInvalidSoapType(IType type, String serviceElementName) throws InvalidSOAPTypeException
  {  
    // The checks run in order and the first one that matches picks the error key; if the key is
    // still null, the type is accepted.
    ResourceKey errorKey = null;
    
    if( isAnnotation(type) ) //when checking for java class is annotation and local array java class are not 'getName' equal
    {
      errorKey = Res.WSDL_REFERENCE_ANNOTATION;  
    } 
    else if ( type.isParameterizedType() ) 
    {
      errorKey = Res.WSDL_REFERENCE_PARAMETERIZED_TYPE;
    }
    else if ( type.isGenericType() ) 
    {
      errorKey = Res.WSDL_REFERENCE_GENERIC_TYPE;
    }
    else if( type instanceof IJavaType )
    {
      // A Java type passes only if its namespace contains "gw." or it is KeyableBean; for example,
      // a type in namespace "java.util" gets the unsupported-namespace error.
      if( !type.getNamespace().contains( "gw." ) && !TypeSystem.get(KeyableBean.class).equals(type) )
      {
        errorKey = Res.WSDL_REFERENCE_UNSUPPORTED_NAMESPACE;
      }
    } 
    else if ( IJavaType.COLLECTION.isAssignableFrom( type) ) 
    {
      errorKey = Res.WSDL_REFERENCE_COLLECTION;
    }
    else if ( type instanceof IGosuClass )
    {
      // A Gosu class must have a default constructor and must not itself be a web service.
      if( !SOAPTypeResolver.hasDefaultConstructor( type ) )
      {
        errorKey = Res.WSDL_REFERENCE_CLASS_WITHOUT_DEFAULT_CONSTRUCTOR;
      }
      else if (isWebService(type)) 
      {
        errorKey = Res.WSDL_REFERENCE_WEBSERVICE;
      }
    }
    
    if( errorKey != null )
      {
        // Example: serviceElementName "Foo" gives "Cannot write WSDL Schema for 'Foo'. ", and null
        // gives "Cannot write WSDL Schema. ". The localized text receives the type name and an
        // empty string as arguments.
        String prefix = "Cannot write WSDL Schema" + 
          (serviceElementName == null 
              ? ". " : " for '" + serviceElementName + "'. ");
        
        throw new InvalidSOAPTypeException( prefix 
              + CommonServices.getGosuLocalizationService().localize( errorKey, new Object[]{ type.getName(), "" } ) );
      }      
    } 
    
  private boolean isWebService(IType type) 
  {
    if (type instanceof IGosuClass) 
    {
      IGosuClass gsClass = (IGosuClass) type;
      // The annotation type is looked up by its full name; any non-empty result marks the class as
      // a web service.
      List<? extends IAnnotationInfo> wsAnnotations = gsClass.findAnnotationsByType(TypeSystem.getByFullName("gw.lang.WebService"));
      return wsAnnotations != null && wsAnnotations.size() > 0;
    }
    return false;
  }

  private boolean isAnnotation( IType type )
  {
    // A type counts as an annotation if it is assignable to the Gosu IAnnotation type or if it is
    // a Java class that the JVM reports as an annotation.
    if ( ((IType) TypeSystem.get(IAnnotation.class)).isAssignableFrom(type) )
    {
      return true;
    }
    if ( type instanceof IJavaType ) 
    {
      Class javaClass = ((IJavaType) type).getIntrinsicClass();
      return javaClass.isAnnotation();
    }
    return false;
  }

  /**
   * Replaces Product Model types (and arrays of them) with their supertype
   * before the WSDL Schema is generated.
   */
  private IType filterProductModelTypes( IType type, String serviceElementName )
  {
    // The message prefix is built up front so that each illegal-state check below can append its
    // own detail.
    String msg = "Cannot write WSDL Schema" + 
    (serviceElementName == null 
        ? "." : " for '" + serviceElementName + "'.");
    
    if( SOAPTypeResolver.isProductModelType(type) )
    {
      IType supertype;
      if( type.isArray() )
      {
        IType componentType = type.getComponentType();
        // Each Throw.illegalStateUnless call is given null when its condition holds and the
        // failure message otherwise.
        Throw.illegalStateUnless( componentType != null ? null : msg + "  Encountered a product model IIT that is an array with a null component type: " + type );

        IType componentSupertype = componentType.getSupertype();
        Throw.illegalStateUnless( componentSupertype != null ? null : msg + "  Encountered a product model IIT that is an array without a supertype: " + type );
        
        // For an array, the component's supertype is converted back to an array type: if product
        // model type P has supertype S, then P[] becomes S[].
        supertype = componentSupertype.getArrayType();
      }
      else
      {
        supertype = type.getSupertype();
      }
      Throw.illegalStateUnless( supertype != null ? null : msg + "  Encountered a product model IIT without a supertype: " + type );
      return supertype;
    }
    else
    {
      return type;
    }
  }


  /**
   * Writes the complexType definition for the given type, unless it has already been written.
   * 
   * @throws Exception
   */
  private Element writeSchemaForIntrinsicType( IType eit, GWTypes types, Emitter context ) throws Exception
  {
    boolean doWrite = true;
    
    // A non-null definition means the type was already written; that definition is returned
    // unchanged and nothing is added.
    Element typeDefinition = getWritten( eit, context );
    
    if( typeDefinition != null )
    {
      doWrite = false;
    }
    
    if( doWrite )
    {
      typeDefinition = types.createElement( "complexType" );
      
      // The definition is registered before the recursive writes below. A repeated request for the
      // same type during that recursion then gets it from getWritten instead of building a second
      // one.
      addToWritten( eit, typeDefinition, context);

      ITypeInfo eitTypeInfo = eit.getTypeInfo();
      String description = eitTypeInfo.getDescription();
      
      if(eitTypeInfo.isDeprecated())
      {
        String deprecatedReason = eitTypeInfo.getDeprecatedReason();
        
        // Example: description "A claim" with deprecated reason "Use X" becomes "A
        // claim\n@deprecated Use X\n"; with an empty reason it becomes "A claim\n@deprecated\n".
        description += "\n@deprecated";
        description += (!StringUtils.isEmpty(deprecatedReason) ? ( " " + deprecatedReason + "\n") : "\n");
      }

      createSchemaDocumentation(types, typeDefinition, description);      
      typeDefinition.setAttribute( "name", eit.getTypeInfo().getName() );
      // The abstract attribute is set only for abstract types; concrete types have no such
      // attribute.
      if(eit.isAbstract()){
        //Ensures that the WSDL doesnt mark the abstract class as instantiable.
        typeDefinition.setAttribute("abstract", "true");
      }
        
      List<? extends IType> subtypes = null;

      // in Entities, create subtypes from ITypeList,  if any
      if ( eit instanceof IEntityType )
      {
        // The subtype typelist comes from the root entity type, so every entity in a hierarchy
        // refers to the same typelist in the schema.
        ITypeList subtypeTypeList = ((IEntityType) eit).getRootType().getSubtypeTypeList();
        if ( subtypeTypeList != null )
        {
          types.writeTypeAndSubTypeForPart( subtypeTypeList, context );
        }
        // Entities use all of their subtypes, while Gosu classes use getSubtypes; for any other
        // kind of type, subtypes stays null and no subtypes are written.
        subtypes = ((IEntityType)eit).getAllSubtypes();
      }
      else if (eit instanceof IGosuClass)
      {
        subtypes = ((IGosuClass)eit).getSubtypes();
      }

      if (subtypes != null)
      {
        for (IType currType : subtypes)
        {
          types.writeTypeAndSubTypeForPart( currType, context );
        }
      }

      IType immediateSuper = null;

      // immediateSuper is fixed to the first supertype that is not a stop class. The loop ends at
      // a null supertype or at a stop class such as Object or GWRemotable.
      IType currType = eit.getSupertype();
      while (currType != null &&
             !isStopClass(currType) )
      {
        if (immediateSuper == null)
        {
          immediateSuper = currType;
        }
        types.writeTypeAndSubTypeForPart( immediateSuper, context );
        
        currType = currType.getSupertype();
      }

      Element typeRootElem = typeDefinition;

      // A type with a non-stop supertype extends that supertype. An entity without one extends
      // KeyableBean. Any other type gets its fields directly inside the complexType.
      if (immediateSuper != null)
      {
        Element complexContent = types.createElement( "complexContent" );
        typeDefinition.appendChild( complexContent );

        Element extension = types.createElement("extension");

        String qnameString = types.getTypeQNameString( immediateSuper );

        extension.setAttribute( "base", qnameString );

        complexContent.appendChild( extension );
        typeRootElem = extension;
      }
      else if ( eit instanceof IEntityType )
      {
        Element complexContent = types.createElement( "complexContent" );
        typeDefinition.appendChild( complexContent );

        Element extension = types.createElement("extension");

        String qnameString = types.getTypeQNameString( TypeSystem.get(KeyableBean.class) );
        extension.setAttribute( "base", qnameString );

        complexContent.appendChild( extension );
        typeRootElem = extension;
      }

      // Fields are written as an xsd sequence in the order that getSortedProperties returns.
      Element all = types.createElement( "sequence" );
      typeRootElem.appendChild( all );

      List<IPropertyInfo> propInfos = GosuWebServiceUtils.getSortedProperties(eit);
      for( IPropertyInfo propertyInfo : propInfos)
      {
        // skip properties owned by IGosuObject
        if ( propertyInfo.getOwnersType().getName().endsWith(((IType) TypeSystem.get(IGosuObject.class)).getName()) )
        {
          continue;
        }
        // A property is written only if it is public, non-static and passes the owner-dependent
        // isExportable rule.
        if( propertyInfo.isPublic() && !propertyInfo.isStatic() && isExportable(eit, propertyInfo) )
        {
          // A property declared outside this type is kept only when it comes from an enhancement
          // that is outside the type's hierarchy. Inherited properties are left to the supertype's
          // own definition.
          if( !(isOnType(propertyInfo,eit) ) )
          {
            // some entities may contain an enhancement property -- that is okay
            if ( !isEnhancementType( propertyInfo, eit ) )
            {
              continue;
            }
          }

          String propName = propertyInfo.getName();
          
          // Entities never expose their public id as a field; the match ignores case, so
          // "PublicID" is skipped too.
          if( (eit instanceof IEntityType) && (propName.equalsIgnoreCase("publicid")) )
          {
            continue;
          }

          String fullDescription = propertyInfo.getDescription();
          
          if(propertyInfo.isDeprecated()) 
          {
            fullDescription += "\n@deprecated";
            fullDescription += (!StringUtils.isEmpty(propertyInfo.getDeprecatedReason()) 
                ? ( " " + propertyInfo.getDeprecatedReason() + "\n") : "\n");
          }
          
          IType fieldType = propertyInfo.getFeatureType();
          // Property types are filtered the same way as the top-level type, so a field never
          // refers to a product model type directly.
          fieldType = filterProductModelTypes(fieldType, context.getServiceElementName());
          boolean isNullable = true;

          if ( propertyInfo instanceof IEntityPropInfoInternal )
          {
            IEntityPropInfoInternal entityProperty = (IEntityPropInfoInternal)propertyInfo;
            isNullable = entityProperty.allowNullSOAPValue();
            
            // A view entity column whose type is Key stops schema generation with an
            // IllegalArgumentException.
            if (entityProperty.isViewEntityColumn() && entityProperty.isColumn() && fieldType.equals(TypeSystem.get(Key.class)))
              throw new IllegalArgumentException("The property " + entityProperty.toString() + " is a view entity column who's path is a FK.  This is not allowed to be exported." );

            // The insert note is added only for a non-array, non-nullable property without a
            // default value that is either not a link or a link with no associated arrays.
            if ( !entityProperty.isArray() &&
                 !entityProperty.allowNullSOAPValue() &&
                 entityProperty.getDefaultValue() == null &&
                 (!entityProperty.isLink() || entityProperty.asLink().getAssociatedArrays().isEmpty()) )
            {
              //specifying that user must provide this non-nullable property when creating a new instance of entityType
              fullDescription += " NOTE: when inserting a " + eit.getRelativeName() + " this field must be non-null.";
            }
          }
          

          // An ExportAsId property is written as a string. For example, a property of type Address
          // has "NOTE: value is the PublicId of the Address." appended to its description.
          if(isExportAsId(propertyInfo))
          {
            fullDescription += " NOTE: value is the PublicId of the " + fieldType.getTypeInfo().getName() + '.';
            fieldType = TypeSystem.get( String.class );
          }

          QName xmlType = types.getTypeQName( fieldType );
          writeField( eit, types, fieldType, propName, fullDescription, isNullable, xmlType, all, context );
        }
      }
    }

    return typeDefinition;
  }

  /**
   * Either the ExportAsId annotation or the ExportAsId flag on a link property is enough.
   */
  static boolean isExportAsId(IPropertyInfo property)
  {
    return (property != null && property.hasAnnotation(TypeSystem.get(ExportAsId.class)))
           || (property instanceof ILinkPropInfoInternal && ((ILinkPropInfoInternal) property).isExportAsId());
  }

  private boolean isStopClass(IType currType)
  {
    if (currType instanceof IJavaType)
    {
      return isStopClass( ((IJavaType) currType).getIntrinsicClass() );
    }
    return false;
  }

  /**
   * Matching is by exact class identity, so subclasses of these classes are not stop classes
   * themselves.
   */
  public static boolean isStopClass(Class clazz)
  {
    Class superClass = clazz;
    return superClass == Object.class ||
      superClass == Exception.class ||
      superClass == Throwable.class ||
      superClass == RuntimeException.class ||
      superClass == RemoteException.class ||
      superClass == AxisFault.class ||
      GWRemotable.class.equals( superClass ) ||
      GWEnumeration.class.equals( superClass );
  }

  /**
   * On entities and product model types, a property needs an export marker. On other types, it
   * must be readable and either not an outside enhancement property or carry an export marker.
   */
  static boolean isExportable(IType owner, IPropertyInfo entityProperty)
  {
    if(owner instanceof IEntityType || SOAPTypeResolver.isProductModelType(owner))
    {
      return isExportable(entityProperty);
    }
    else
    {
      return entityProperty.isReadable() && (!isEnhancementType( entityProperty, owner ) || isExportable(entityProperty)); 
    }
  }

  /**
   * Any of the three annotations, or the exportable flag on an entity property, makes the property
   * exportable.
   */
  private static boolean isExportable(IPropertyInfo entityProperty)
  {
    return ( entityProperty.hasAnnotation(TypeSystem.get(Exportable.class)) || 
             entityProperty.hasAnnotation(TypeSystem.get(ExportAsId.class)) ||
             entityProperty.hasAnnotation(TypeSystem.get(gw.lang.Exportable.class)) || 
             (entityProperty instanceof IEntityPropInfoInternal && ((IEntityPropInfoInternal) entityProperty).isExportable()) 
           );
  }

  /**
   * For Java types, the class that declares the getter or field must be exactly the type's class,
   * so properties inherited from a Java superclass give false. For other types, the owner type is
   * compared by identity.
   */
  static boolean isOnType(IPropertyInfo entityProperty, IType eit)
  {
    boolean retVal;
    if ( eit instanceof IJavaType )
    {
      if( entityProperty instanceof IJavaPropertyInfo )
      {
        retVal = ((IJavaType)eit).getIntrinsicClass() == ((IJavaPropertyInfo)entityProperty).getPropertyDescriptor().getReadMethod().getDeclaringClass();
      }
      else if( entityProperty instanceof IJavaFieldPropertyInfo )
      {
        retVal = ((IJavaType)eit).getIntrinsicClass() == ((IJavaFieldPropertyInfo)entityProperty).getField().getDeclaringClass();
      }
      else
      {
        retVal = false;
      }
    }
    else
    {
      retVal = entityProperty.getOwnersType() == eit;
    }
    
    return retVal;
  }
  
  /**
   * The result is true only when the property is owned by a Gosu enhancement that is not one of
   * the given type's hierarchy types; properties owned by Java types always give false.
   */
  static boolean isEnhancementType( IPropertyInfo entityProperty, IType entityIntrinsicType )
  {
    ArgCheck.nonNull( entityProperty, "entityProperty" );
    ArgCheck.nonNull( entityIntrinsicType, "entity intrinsic type" );
    
    IType propertyOwnerType = entityProperty.getOwnersType();
    
    if ( propertyOwnerType instanceof IJavaType )
    {
      return false;
    }
    
    if ( propertyOwnerType instanceof IGosuEnhancement )
    {
      Set<? extends IType> allTypesInHierarchy = entityIntrinsicType.getAllTypesInHierarchy();
      return !allTypesInHierarchy.contains( propertyOwnerType );
    }
    
    return false;   
  }

  private void writeField( IType type, GWTypes types, IType propertyType, String propertyName, String description, boolean isNullable, 
                         QName xmlType, Element where, Emitter context ) throws Exception
  {
    // The property's type and its subtypes are written first, and the returned QName is used as
    // the element's type.
    QName typeQName = types.writeTypeAndSubTypeForPart( propertyType, xmlType, context );
    String elementType = types.getQNameString(typeQName);
    
    // Entity, typelist and entity-array properties are always nullable, whatever the caller passed
    // in.
    if( (propertyType instanceof IEntityType)
     || (propertyType instanceof ITypeList)
     || (propertyType.isArray() && (propertyType.getComponentType() instanceof IEntityType)) )
    {
      isNullable = true;
    }
      
    // By default, a property may be omitted exactly when it is nullable.
    boolean isOmittable = isNullable;
    
    // For Java types, nullability is determined from the Java class, and whether the
    // element may be omitted is passed explicitly to createElement below.
    if (propertyType instanceof IJavaType)
    {
      // For a Java property type, nullability comes from the Java class itself, and the element is
      // omittable only when the owning type is an entity.
      isNullable = Types.isNullable(((IJavaType)propertyType).getIntrinsicClass());
      
      // If the type is anything other than Entity then don't mark as isOmittable
      if (!(type instanceof IEntityType))
        isOmittable = false;
    }
    
    Element elem = types.createElement(
      propertyName,
      elementType,
      isNullable,
      isOmittable, where.getOwnerDocument());
 
    createSchemaDocumentation(types, elem, description);
    
    where.appendChild( elem );

  }

  /**
   * The result is true only for entity properties that report isColumnInDMFile; every other
   * property gives false.
   */
  static boolean shouldUseFieldValue(IPropertyInfo property)
  {
    return property instanceof IEntityPropInfoInternal && ((IEntityPropInfoInternal) property).isColumnInDMFile();
  }
}
