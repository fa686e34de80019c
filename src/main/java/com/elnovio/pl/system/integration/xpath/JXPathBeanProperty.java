package com.elnovio.pl.system.integration.xpath;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.webservices.XMLDataConversionException;
import com.elnovio.pl.system.webservices.XMLFieldFormatException;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.datatype.DataTypeException;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.ScopedThreadLocal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.JXPathException;
import org.apache.commons.jxpath.JXPathIntrospector;
import org.apache.commons.jxpath.Pointer;
import org.apache.commons.jxpath.ri.model.NodePointer;
import org.apache.commons.jxpath.ri.model.beans.PropertyOwnerPointer;
import org.apache.commons.jxpath.ri.model.beans.PropertyPointer;

/**
 * Binds one root bean to one JXPath expression, and reads, sets, creates or removes whatever that
 * expression selects. Each call evaluates the path again, so results follow the bean's current
 * state.
 */
class JXPathBeanProperty {

  private String _path;
  private Bean _rootBean;
  private XPathBeanRefHandler _refHandler;
  private XPathValueConverter _converter;

  static {
    // Register the DynamicPropertyHandler for processing the paths for Bean objects.
    JXPathIntrospector.registerDynamicClass(Bean.class, JXPathBeanPropertyHandler.class);
    // Registers the handlers once, when the class loads, so every context created here routes Bean
    // and type-key wrapper properties through them.
    JXPathIntrospector.registerDynamicClass(XPathTypeKeyWrapper.class, XPathTypeKeyWrapper.PropertyHandler.class);
  }

  /**
   * This is required, as apparently JXPath will   swallow (via toString() on the exception) of
   * any exception that may be thrown during evaluation.
   */
  private static ScopedThreadLocal<Throwable[]> _suppressedException = new ScopedThreadLocal<Throwable[]>(ScopedThreadLocal.STATIC_SCOPE);

  /**
   * Returns null unless initSuppressedException has installed the slot and a handler has filled
   * it.
   */
  static Throwable getSuppressedException() {
    Throwable[] errors = _suppressedException.get();
    if (errors != null && errors[0] != null) {
      return errors[0];
    } else {
      return null;
    }
  }

  /**
   * With no slot installed, later setSuppressedException calls do nothing until the next init.
   */
  static void clearSuppressedException() {
    _suppressedException.set(null);
  }

  /**
   * A one-element array acts as a mutable slot that the property handler writes into during
   * evaluation.
   */
  static void initSuppressedException() {
    _suppressedException.set(new Throwable[1]);
  }

  /**
   * Does nothing outside getPropertyPointers, where no slot exists. A later error overwrites an
   * earlier one.
   */
  public static void setSuppressedException(Throwable e) {
    Throwable[] errors = _suppressedException.get();
    if (errors != null) {
      errors[0] = e;
    }
  }

  public JXPathBeanProperty(Bean rootBean, String path) throws XMLDataConversionException {
    _path = path;
    _rootBean = rootBean;
  }

  public void setRefHandler(XPathBeanRefHandler refHandler) {
    _refHandler = refHandler;
  }

  public void setConverter(XPathValueConverter converter) {
    _converter = converter;
  }

  public String getPath() {
    return _path;
  }

  /**
   * Returns the full path for logging/error reporting
   */
  public String getFullPath() {
    // Needs a non-null root bean. For example, root type "Foo" with path "items[1]" gives
    // "Foo/items[1]".
    String entityName = getRootBean().getIntrinsicType().getRelativeName();
    return entityName + "/" + getPath();
  }

  public Bean getRootBean() {
    return _rootBean;
  }
  
  /**
   * Returns the current value of the xpath specified. 
   * If the xpath refers to no value or more than one value and exception is thrown
   */
  public Object getValue() throws XMLDataConversionException {
    // A single null-valued property returns null here, because getValue(Pointer) unwraps the null
    // wrapper.
    List values = getValues();
    checkForSingleValue(values);
    return values.get(0);
  }
  
  /**
   * Removes a bean at the xpath specified
   */
  public void removeBean() throws XMLDataConversionException {
    Pointer ptr = getSinglePointer();

    // Only array entries, such as "items[2]", give an owner pointer. A pointer to a plain property
    // falls through to the "does not exist" error.
    if (ptr instanceof PropertyOwnerPointer) {
      
      // Extract the property name, etc
      PropertyOwnerPointer dynaPtr = (PropertyOwnerPointer) ptr;
      String propName = dynaPtr.getName().getName();
      Object node = dynaPtr.getNode();
      
      // The null wrapper marks a property the handler read as null.
      if (node instanceof XPathNullWrapper) {
        throw new XMLDataConversionException("Path does not exist, cannot remove bean at: " + getFullPath());
      } else if (!(node instanceof Bean)) {
        throw new XMLDataConversionException("Path evaluates to property instead of bean, cannot remove bean at: " + getFullPath());
      }
      
      // Get the bean to remove
      Bean beanToRemove = (Bean) node;
      
      // Get the object containing that property
      PropertyPointer parent = (PropertyPointer) dynaPtr.getParent();
      // The owner pointer's parent is the property pointer, and its bean is the one holding the
      // array or link.
      Bean container = (Bean) parent.getBean();
      
      IPropertyInfo propertyInfo = JXPathBeanPropertyHandler.getPropertyInfo(container.getIntrinsicType(), propName);
      
      if (!propertyInfo.isWritable()) {
        throw new XMLDataConversionException("Property '" + propName
                + "' on '" + propertyInfo.getOwnersType().getRelativeName() + "' is not writeable");
      }
      
      if (propertyInfo instanceof IArrayPropertyInfo) {
        // It's an array index
        InternalMethods.asBeanInternal(container).removeArrayElement((IArrayPropertyInfo)propertyInfo, beanToRemove);
      } else if (propertyInfo.getFeatureType() instanceof IEntityType) {
        
        // It's a FK propert, so set the field to null then delete the bean
        propertyInfo.getAccessor().setValue(container, null);
        container.getBundle().delete((KeyableBean)beanToRemove);
      } else {
        
        throw new XMLDataConversionException("Path evaluates to property instead of bean, cannot remove bean at: " + getFullPath());
      }
    } else {
      String msg = "Path does not exist, cannot remove bean at: " + getFullPath();
      throw new XMLDataConversionException(checkForZeroIndexedArray(msg));
    }
  }
  
  /**
   * Creates a new bean of the type specified and of the id specified
   */
  public void newBean(String entityName, String refID) throws XMLDataConversionException {
    List<Pointer> ptrs = getPropertyPointers();

    Bean container = null;
    String propName = null;
    Pointer ptr;
    // JXPath numbers array entries from 1. For example, "[1]" on an empty array iterates to
    // nothing, so a direct pointer lookup is tried instead. A failed lookup is reported as a
    // missing path.
    if (ptrs.size() == 0) {
      // we have to handle array paths [1], etc.
      JXPathContext jxPathContext = JXPathContext.newContext(_rootBean);
      try {
        ptr = jxPathContext.getPointer(_path);
      } catch (JXPathException e) {
        String msg = "Path does not exist, cannot add bean at: " + getFullPath();
        throw new XMLDataConversionException(checkForZeroIndexedArray(msg));
      }
    } else {
      // When the path selects several nodes, only the first is used.
      ptr = ptrs.get(0);
    }

    if (ptr instanceof PropertyPointer) {

      // Extract the property name, etc
      PropertyPointer propPtr = (PropertyPointer) ptr;
      propName = propPtr.getName().getName();
      
      // Get the object containing that property
      PropertyOwnerPointer parent = (PropertyOwnerPointer) propPtr.getParent();
      container = (Bean) parent.getNode();
    } else if (ptr instanceof PropertyOwnerPointer) {
      // This is an array entry
      PropertyOwnerPointer propOwnerPtr = (PropertyOwnerPointer) ptr;
      propName = propOwnerPtr.getName().getName();
      
      // Get the object containing that property
      PropertyPointer parent = (PropertyPointer) propOwnerPtr.getParent();
      container = (Bean) parent.getBean();
    }

		// Lookup the type to use from the entity name.
    IEntityType newBeanType = null;
    // With no entity name, the declared type of the array component or link is used.
    if (entityName != null) {
      newBeanType = (IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entityName));
      if (newBeanType == null) {
        throw new XMLDataConversionException("Cannot create an entity with refID '" + refID + "', unrecognized entity type: " + entityName);
      }
    }

    IPropertyInfo propertyInfo = JXPathBeanPropertyHandler.getPropertyInfo(container.getIntrinsicType(), propName);
    
    if (!propertyInfo.isWritable()) {
      throw new XMLDataConversionException("Property '" + propName + "' on '" + propertyInfo.getOwnersType().getRelativeName() + "' is not writeable");
    }
    
    Bean beanToAdd;
    if (propertyInfo instanceof IArrayPropertyInfo) {
      IArrayPropertyInfo arrayInfo = (IArrayPropertyInfo) propertyInfo;
      newBeanType = getNewBeanType(refID, newBeanType, InternalMethods.asIArrayPropInfoInternal(arrayInfo).getComponentEntityType());
      
      // Create a new bean of that type
      beanToAdd = container.getBundle().newBeanInstance(newBeanType);
      
      // set it as an element of the array
      InternalMethods.asBeanInternal(container).addArrayElement(arrayInfo, beanToAdd);

    } else if (propertyInfo.getFeatureType() instanceof IEntityType) {
      newBeanType = getNewBeanType(refID, newBeanType, (IEntityType) propertyInfo.getFeatureType());
      
      // Create a new bean of that type
      beanToAdd = container.getBundle().newBeanInstance(newBeanType);

      // set it as the property value
      propertyInfo.getAccessor().setValue(container, beanToAdd);

    } else {
      throw new XMLDataConversionException("Path evaluates to a property instead of bean, cannot add bean at: " + getFullPath());
    }
    
    // add the bean to the ref id
    XPathNewBeanRefHandler.instance().add(refID, beanToAdd);
  }

	/**
	 * Validates that the entity type and the specified property link are both valid and compatible.
	 * @param refID The refID of the bean, used for the exception message.
	 * @param newBeanType The entity type of the bean.
	 * @param propertyBeanType The property's entity type.
	 * @return The entity type to use.
	 * @throws XMLDataConversionException if the 2 entity types are invalid for the property.
	 */
	private IEntityType getNewBeanType(String refID, IEntityType newBeanType, IEntityType propertyBeanType) {
		// A requested type must be assignable to the declared type, for example a subtype of it. A
		// null request means the declared type is used.
		IEntityType result;
		if (newBeanType == null) {
			result = propertyBeanType;
		} else {
			if (!TypeUtil.isNominallyOrStructurallyAssignable(propertyBeanType, newBeanType)) {
				throw new XMLDataConversionException("Cannot create entity with refID '" + refID + "': '" + newBeanType.getRelativeName()
								+ "' is does not match type '" + propertyBeanType.getRelativeName() + "'");
			}
			result = newBeanType;
		}
		return result;
	}

  /**
   * Returns a list of the values for the specified xpath
   */
  public List<Object> getValues() throws XMLDataConversionException {
    List<Pointer> ptrs = getPropertyPointers();

    try {
      try {
        List<Object> values = new ArrayList<Object>();
        for (Pointer ptr : ptrs) {
          // Errors from the lookup itself are already converted in getPropertyPointers. This catch
          // covers failures while reading each value.
          Object value = getValue(ptr);
          values.add(value);
        }
        return values;
      } catch (Throwable e) {
        throw convertException(e);
      }
    } finally {
      getSuppressedException();
    }
  }

  /**
   * Turns handler wrappers back into plain values: a type-key wrapper becomes its TypeKey, and the
   * null wrapper becomes null.
   */
  private static Object getValue(Pointer ptr) {
    Object value = ptr.getValue();
    if (value instanceof XPathTypeKeyWrapper) {
      value = ((XPathTypeKeyWrapper) value).getTypeKey();
    } else if (value instanceof XPathNullWrapper) {
      value = null;
    }
    return value;
  }

  /**
   * Sets the value of the xpath specified. value can be a bean ref ID or any other property value.
   */
  public void setValue(Object value) throws XMLDataConversionException {
    // These are declared outside the try so the DataTypeException handler can rebuild the property
    // info.
    Bean bean = null;
    String propName = null;
    try {
      Pointer ptr = getSinglePointer();

      if (!(ptr instanceof NodePointer)) {
        String msg = "Path does not evaluate to a property: " + getFullPath();
        throw new XMLDataConversionException(checkForZeroIndexedArray(msg));
      }

      // get the bean and property
      NodePointer nodePtr = (NodePointer) ptr;
      PropertyPointer parentPtr = (PropertyPointer) nodePtr.getParent();

      Object obj = parentPtr.getBean();
      if (!(obj instanceof Bean)) {
        throw new XMLDataConversionException("Path does not evaluates to property, cannot set value at: " + getFullPath());
      }

      bean = (Bean) parentPtr.getBean();
      propName = nodePtr.getName().getName();

      IPropertyInfo propertyInfo = JXPathBeanPropertyHandler.getPropertyInfo(bean.getIntrinsicType(), propName);

      // For a link, value must be a refID String, and null clears the link. Beans created through
      // newBean are searched first, then the optional _refHandler. A refID that neither knows is
      // an error.
      if (propertyInfo.getFeatureType() instanceof IEntityType) {
        // it's a foreign key field, so set to a bean
        String refId = (String) value;
        KeyableBean refBean;
        if (refId == null) {
          refBean = null;
        } else {
          refBean = (KeyableBean) XPathNewBeanRefHandler.instance().getBeanByRefID(refId);
          if (refBean == null) {
            if (_refHandler == null) {
              throw new XMLDataConversionException("Unable to identify bean with ref ID: " + refId);
            } else {
              refBean = (KeyableBean) _refHandler.getBeanByRefID(refId);
              if (refBean == null) {
                throw new XMLDataConversionException("Unable to identify bean with ref ID: " + refId);
              }
            }
          }
        }

        // prefer the copy of the referenced bean already in this bundle
        if (refBean != null) {
          // Matches by ID.
          KeyableBean beanInBundle = InternalMethods.asBundleInternal(bean.getBundle()).getBeanInBundle(refBean.getID());
          if (beanInBundle != null) {
            refBean = beanInBundle;
          }
        }
        
        setValueCheckingSafety(propertyInfo, bean, refBean);
      } else if (propertyInfo instanceof IArrayPropertyInfo) {
        // Arrays change only through newBean and removeBean.
        throw new XMLDataConversionException("Cannot set an array value at path: " + getFullPath());
      } else {
        // it's a property... do any conversions if necessary
        if (_converter != null) {
          value = _converter.convert(propertyInfo, value);
        }
        
        setValueCheckingSafety(propertyInfo, bean, value);
      }
    } catch (DataTypeException e) {
      // Data type errors become field format errors that carry the owner type and the property
      // name.
      assert bean != null;
      IPropertyInfo propertyInfo = JXPathBeanPropertyHandler.getPropertyInfo(bean.getIntrinsicType(), propName);
      throw convertFieldFormatException(e, propertyInfo);
    } catch (XMLDataConversionException e) {
      // Rethrown as is, so the generic catch below does not wrap it a second time.
      throw e;
    } catch (Throwable e) {
      throw convertException(e);
    }
  }

  private List<Pointer> getPropertyPointers() {
    try {
      // Order matters: install the error slot, build the value cache, iterate, drop the cache,
      // then rethrow any recorded error. JXPath ends iteration silently on a handler error, so
      // without the slot a partial list would pass as success.
      initSuppressedException();

      List<Pointer> ptrs = new ArrayList<Pointer>();
      try {
        JXPathContext jxPathContext = JXPathContext.newContext(_rootBean);
        JXPathBeanPropertyHandler.initializeValueCache();
        try {
          // Use an iterator here, as the API will swallow exceptions that occur during evaluation
          // and only return the pointers that were evaluated up to that point.
          for (Iterator i = jxPathContext.iteratePointers(_path); i.hasNext();) {
            Pointer p = (Pointer) i.next();
            ptrs.add(p);
          }
        } finally {
          // Dropped even on failure, so this thread starts the next evaluation with a fresh cache.
          JXPathBeanPropertyHandler.clearValueCache();
        }

        Throwable error = getSuppressedException();
        if (error != null) {
          throw error;
        } else {
          return ptrs;
        }
      } catch (Throwable e) {
        throw convertException(e);
      }
    } finally {
      // Removed in every case, so handler errors raised outside an evaluation are not recorded.
      clearSuppressedException();
    }
  }

  private Pointer getSinglePointer() {
    List<Pointer> ptrs = getPropertyPointers();

    checkForSingleValue(ptrs);

    return ptrs.get(0);
  }

  /**
   * A writable property goes through its accessor. A read-only property is written only in unsafe
   * data API mode, straight to the field, and that path needs an IEntityPropertyInfo.
   */
  private void setValueCheckingSafety(IPropertyInfo propertyInfo, Bean bean, Object value) {
    boolean unsafeMode = XPathBeanHandler.isUnsafeDataAPIMode();
    boolean isWriteable = propertyInfo.isWritable();
    if (!unsafeMode && !isWriteable) {
      throw new XMLDataConversionException("Property '" + propertyInfo.getName()
              + "' on '" + propertyInfo.getOwnersType().getRelativeName() + "' is not writeable");
    }
    
    if (isWriteable) {
      propertyInfo.getAccessor().setValue(bean, value);
    } else {
      bean.setFieldValue((IEntityPropertyInfo)propertyInfo, value);
    }
  }
  
  /**
   * No value is reported as a missing path, and more than one as ambiguous.
   */
  private void checkForSingleValue(List values) {
    if (values.size() == 0) {
      String msg = "Path does not resolve to a value: " + getFullPath();
      throw new XMLDataConversionException(checkForZeroIndexedArray(msg));
    } else if (values.size() > 1) {
      throw new XMLDataConversionException("Expecting a single value but path resolves to mutiple values: " + getFullPath());
    }
  }

  /**
   * Checks to see if the path references a zero-index array. If so a note is added to the given message.
   */
  private String checkForZeroIndexedArray(String msg) {
    // The full path always starts with the entity name and "/", so "[0]" cannot appear at index 0.
    // For example, "Foo/items[0]" gets the note.
    if (getFullPath().indexOf("[0]") > 0) {
      msg += " - NOTE: array elements are indexed starting at 1 not 0";
    }
    return msg;
  }
  
  private XMLDataConversionException convertException(Throwable e) {
    Throwable cause = e;
    // Unwraps the exception that JXPath wrapped before looking for the root cause, whose message
    // is reported.
    if (e instanceof JXPathException && ((JXPathException) e).getException() != null) {
      cause = ((JXPathException) e).getException();
    }
    cause = ExceptionUtil.findExceptionCause(cause);
    return new XMLDataConversionException("Error evaluating path: " + getFullPath() + ": " + cause.getMessage());
  }
  
  private XMLDataConversionException convertFieldFormatException(DataTypeException e, IPropertyInfo propertyInfo) {
    return new XMLFieldFormatException("Error evaluating path: " + getFullPath() + ": " + e.getMessage(), 
            propertyInfo.getOwnersType().getRelativeName(), propertyInfo.getName());
  }
}
