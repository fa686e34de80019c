package com.elnovio.pl.system.webservices.axis;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Sourceable;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.commons.util.Transformer;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.webservices.SOAPAuthAndContextHandler;

import gw.api.webservice.exception.BadIdentifierException;
import gw.api.webservice.exception.DataConversionException;
import gw.api.webservice.exception.RequiredFieldException;
import gw.config.CommonServices;
import gw.datatype.DataTypeException;
import gw.entity.IEntityCollection;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.axis.encoding.DeserializationContext;
import org.apache.commons.lang.StringUtils;

/**
 * Holds the deserialized property values of an entity as property-value pairs.  The values are stored
 * internally as real java or entity objects.  A bean passed by value is built by the makeBean method,
 * a bean passed by reference is looked up by the getRefBean method.
 */
class BeanDataHolder implements IGosuObject
 {
  private IEntityType _type;
  /**
   * Keyed by property, so a second addProperty for the same property replaces the first value; the
   * order in which makeBean sets them is not defined.
   */
  private Map<IPropertyInfo, Object> _columns = new HashMap<IPropertyInfo, Object>();
  /**
   * Parent beans whose property must point at this holder's bean once it has been built.
   */
  private List<ChildProperty> _fixups = new ArrayList<ChildProperty>();

  public BeanDataHolder( IEntityType type )
  {
    _type = type;
  }

  public IType getIntrinsicType()
  {
    return _type;
  }

  /**
   * Adds a property to the list of properties held by this bean.
   * @param property the property whose value is being held
   * @param value the deserialized value of the data element corresponding to this property
   */
  public void addProperty( IPropertyInfo property, Object value ) {
    _columns.put(property, value);
  }

  /**
   * Returns a new instance of this BeanDataHolder's externalized type, populated with the property values
   * contained in this BeanDataHolder.
   * @param deserializationContext the deserialization context
   */
  public Bean makeBean( DeserializationContext deserializationContext ) {
    // The new bean is created in the bundle of the current invocation.
    EntityBundleImpl bundle = EntitySOAPDeserializer.getInvocationBundle();
    Bean bean = bundle.newBeanInstance(_type);
    final List<IEntityPropInfoInternal> missingProperties = new ArrayList<IEntityPropInfoInternal>();
    for (Map.Entry<IPropertyInfo, Object> entry : _columns.entrySet()) {
      setEntityPropertyValue(entry.getKey(), bean, entry.getValue(), deserializationContext, missingProperties);
    }
    // Missing required fields are recorded as a RequiredFieldException in the call context rather
    // than thrown, so the bean is still built and returned. Each entry reads as type name, a dot,
    // then property name.
    if (!missingProperties.isEmpty()) {
      Collection<String> missProps = CollectionUtil.transform(missingProperties, new Transformer<IEntityPropInfoInternal, String>() {
        public String transform(IEntityPropInfoInternal item) {
          return bean.getIntrinsicType().getRelativeName() + "." + item.getName();
        }
      });
      String message = "The following fields are required and a null value was specified: " + missProps;
      message += " while calling the operation [" + EntitySOAPDeserializer.getServiceAndOperationName( deserializationContext ) + "]";
      SOAPAuthAndContextHandler.putExceptionInCallContext( new RequiredFieldException(message) );
    }
    ((BeanProxy)bean).afterSOAPPopulate();

    //Links to child beans were deferred until the target bean was created; set them now.
    for(ChildProperty fixup : _fixups) {
      // Runs after afterSOAPPopulate, so each parent receives this bean only once it is fully
      // populated.
      fixup.setFieldValue(bean);
    }

    return bean;
  }

  /**
   * Like makeBean, but looks up the existing bean with the held public id and adds it to the invocation bundle
   * @param deserializationContext the deserialization context
   */
  public Bean getRefBean( DeserializationContext deserializationContext )
  {
    // Only the held public id is used; any other held values are ignored for a reference.
    IEntityPropertyInfo epi = Sourceable.PUBLICID_DYNPROP.get( _type );
    String publicId = (String) _columns.get( epi );
    // A null public id skips the lookup and is reported as not found.
    KeyableBean newValue = publicId == null
      ? null
      : PLDependencies.getCoreFinder().baseFindByPublicId(_type, publicId );
    if (newValue == null) {
      String message = "Could not find a " + _type.getName() + " with the identifier '" + publicId + "'";
      message += " while calling the operation [" + EntitySOAPDeserializer.getServiceAndOperationName( deserializationContext )  + "]";
      SOAPAuthAndContextHandler.putExceptionInCallContext( new BadIdentifierException(message));
    }
    EntityBundleImpl bundle = EntitySOAPDeserializer.getInvocationBundle();
    newValue = bundle.add(newValue);
    return newValue;
  }

  /**
   * Sets the entity property on a bean object to a given value.  This method handles any special GW
   * serialization semantics like "useFieldValue"
   * @param epi the property info on the bean we are serializing to
   * @param bean the bean that is being copied
   * @param propertyValue the value to place in the property
   * @param deserializationContext the current deserialization context
   * @param missingProperties a list of epis that should have been populated but weren't
   */
  private void setEntityPropertyValue(IPropertyInfo epi, Bean bean, Object propertyValue, DeserializationContext deserializationContext, List<IEntityPropInfoInternal> missingProperties){
    // A BeanVersion sent by the caller is ignored; the property is always reset to its default.
    if ( "BeanVersion".equalsIgnoreCase(epi.getName())) {
      bean.setFieldValue( (IEntityPropertyInfo) epi, ((IEntityPropInfoInternal) epi).getDefaultValue());
    } else if( epi instanceof IArrayPropInfoInternal ) {
      // A null array value leaves the array untouched.
      if ( propertyValue != null ) {
        IArrayPropInfoInternal arrayProp = (IArrayPropInfoInternal) epi;
        // Collection-backed arrays take elements directly; other arrays need the entity's add
        // method, called once per element.
        if( arrayProp.isCollection() ) {
          IEntityCollection<KeyableBean> collection = (IEntityCollection<KeyableBean>) arrayProp.getAccessor().getValue( bean );
          for( KeyableBean arrayElem : (KeyableBean [])propertyValue ) {
            collection.add( arrayElem );
          }
        } else {
          IMethodInfo entityArrayAddMethod = arrayProp.getArrayAddMethod();
          // Without an add method the error is recorded and none of the elements are added.
          if (entityArrayAddMethod == null) {
            String message = "Cannot add element to array " + epi + " because the addTo method cannot be found on " + bean.getIntrinsicType().getRelativeName();
            message += " while calling the operation [" + EntitySOAPDeserializer.getServiceAndOperationName( deserializationContext ) + "]";
            SOAPAuthAndContextHandler.putExceptionInCallContext( new DataConversionException(message));
            return;
          }
          for( Bean arrayElem : (Bean [])propertyValue ) {
            entityArrayAddMethod.getCallHandler().handleCall( bean, new Object[] {arrayElem} );
          }
        }
      }
    } else if ( epi instanceof ITypekeyPropInfoInternal ) {
      assert ( propertyValue == null || propertyValue instanceof TypeKey );
      setFieldValue( epi, bean, propertyValue, missingProperties );
    } else if ( (propertyValue != null) && EntitySOAPSchemaWriter.isExportAsId(epi) ) {
      Object fieldValue = null;
      String publicId = (String)propertyValue; // if the value was passed then it must be a string from Coercion Manager
      // An empty public id sets the property to null, which then follows the null rules in
      // setFieldValue.
      if( !StringUtils.isEmpty( publicId ) ) {
        fieldValue = PLDependencies.getCoreFinder().baseFindByPublicId((IEntityType)epi.getFeatureType(), publicId );
        if( fieldValue == null ) {
          String message = "Could not find instance of type " + epi.getFeatureType().getRelativeName() + " with public id of " + publicId;
          message += " while calling the operation [" + EntitySOAPDeserializer.getServiceAndOperationName( deserializationContext ) + "]";
          SOAPAuthAndContextHandler.putExceptionInCallContext( new BadIdentifierException(message));
          // An unknown public id records the error and leaves the property unset.
          return;
        }
      }
      setFieldValue( epi, bean, fieldValue, missingProperties );
    } else {
      // All remaining values are coerced to the property's declared type.
      Object fieldValue = CommonServices.getCoercionManager().convertValue( propertyValue, epi.getFeatureType() );
      setFieldValue( epi, bean, fieldValue, missingProperties );
    }
  }

  /**
   * Sets the entity property on a bean object to a given value.  This method handles null values according
   * to the semantics of the entity definition.  Values that are still BeanDataHolders are registered as
   * fixups and set once the child bean has been created.
   *
   * @param property the property info on the bean we are serializing to
   * @param bean the bean that is being copied
   * @param fieldValue the value to place in the property
   * @param missingProperties a list of epis that should have been populated but weren't
   */
  private void setFieldValue( IPropertyInfo property, Bean bean, Object fieldValue, List<IEntityPropInfoInternal> missingProperties ) {
    try {
      if( fieldValue != null ) {
        // The child bean does not exist yet; the link is set when the child holder's makeBean
        // runs.
        if ( fieldValue instanceof BeanDataHolder ) {
          ((BeanDataHolder) fieldValue).registerFixup(bean, property);
          return;
        }

        // The same choice between raw field value and property accessor is made again in
        // ChildProperty.
        if(EntitySOAPSchemaWriter.shouldUseFieldValue(property)) {
          bean.setFieldValue( (IEntityPropertyInfo) property, fieldValue );
        } else {
          property.getAccessor().setValue(bean, fieldValue);
        }
      } else if ( property instanceof IEntityPropInfoInternal ) {
        IEntityPropInfoInternal epi = (IEntityPropInfoInternal) property;
        // A null is accepted as is when the property allows null or is the public id property; the
        // public id is never reported missing.
        if( !epi.allowNullSOAPValue() && !epi.equals( KeyableBean.PUBLICID_DYNPROP.get( epi.getOwnersType() ) ) ) {
          // A non-nullable property with a default takes the default instead of null.
          if ( epi.getDefaultValue() != null ) {
            bean.setFieldValue( epi, epi.getDefaultValue() );
          } else if( !epi.isLink() || epi.asLink().getAssociatedArrays().isEmpty() ) {
            // non-nullable with no default value, could be a bad send of a missing field.
            // Links that belong to an array are skipped, since they are null while their bean is itself in that array.
            missingProperties.add(epi);
          }
        }
      }
    } catch( DataTypeException e ) {
      // Data type errors are recorded in the call context and the remaining properties are still
      // set.
      SOAPAuthAndContextHandler.putExceptionInCallContext( e );
    }
  }

  private void registerFixup(Bean bean, IPropertyInfo epi) {
    _fixups.add( new ChildProperty(bean, epi));
  }


  /**
   * A parent bean and the property on it that must point at a child bean created later.
   */
  private static class ChildProperty {
    private Bean _bean;
    private IPropertyInfo _epi;

    private ChildProperty(Bean bean, IPropertyInfo epi) {
      _bean = bean;
      _epi = epi;
    }

    public void setFieldValue(Bean fkvalue) {
      try {
        if(EntitySOAPSchemaWriter.shouldUseFieldValue(_epi)) {
          _bean.setFieldValue( (IEntityPropInfoInternal) _epi, fkvalue );
        } else {
          _epi.getAccessor().setValue(_bean, fkvalue);
        }
      } catch ( DataTypeException e ) {
        SOAPAuthAndContextHandler.putExceptionInCallContext(e);
      }
    }
  }
}
