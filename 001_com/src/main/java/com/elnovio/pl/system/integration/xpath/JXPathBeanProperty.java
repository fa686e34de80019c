/*
 * Resolves one XPath expression against a root Bean through Apache Commons JXPath, then reads,
 * sets, creates or removes the bean properties it selects. Every operation starts in
 * getPropertyPointers. That method evaluates the path while the thread-local suppressed-error slot
 * and the handler's value cache are open, then rethrows any error the property handler recorded.
 * Read paths unwrap type-key and null wrappers. Write paths take the owning bean and its property
 * info from the pointer's parent and check writability. Beans created by newBean are registered by
 * ref ID so a later setValue can link to them, and errors surface as XMLDataConversionException
 * carrying the full path.
 */
package com.elnovio.pl.system.integration.xpath;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.webservices.XMLDataConversionException;
import com.elnovio.pl.system.webservices.XMLFieldFormatException;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.ScopedThreadLocal;

import gw.datatype.DataTypeException;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;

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
 * XPath-based access to bean properties, relative to a root bean.<br>
 * This class provides some basic access to the data, not the full XPath query language.
 * @see XPathBeanHandler
 */
class JXPathBeanProperty {
  /**
   * Relative XPath evaluated against _rootBean on every call; it is not parsed or checked when the
   * object is built.
   */
  private String _path;
  private Bean _rootBean;
  private XPathBeanRefHandler _refHandler;
  /**
   * Optional; when null, setValue stores non-entity values unconverted.
   */
  private XPathValueConverter _converter;
  /**
   * Holds a one-slot Throwable array per thread while a path is being evaluated, and null
   * otherwise, so errors raised inside JXPath callbacks can be carried out of the iteration.
   */
  private static ScopedThreadLocal _suppressedException;
  static  {
    // Makes JXPath route property access on any Bean through JXPathBeanPropertyHandler instead of
    // plain Java bean introspection, and does the same for type-key wrappers; this runs once at
    // class load, so it precedes any evaluation.
    JXPathIntrospector.registerDynamicClass(Bean.class, JXPathBeanPropertyHandler.class);
    JXPathIntrospector.registerDynamicClass(XPathTypeKeyWrapper.class, XPathTypeKeyWrapper.PropertyHandler.class);
    _suppressedException = new ScopedThreadLocal(ScopedThreadLocal.STATIC_SCOPE);
  }
  
  /**
   * Returns the error recorded in the current slot, or null when no slot is open or nothing was
   * recorded.
   */
  static Throwable getSuppressedException() {
  	Throwable[] errors = (Throwable[]) _suppressedException.get();
  	if (errors != null && errors[0] != null) {
  		return errors[0];
  	}
  	return null;
  }
  
  static void clearSuppressedException() {
    _suppressedException.set(null);
  }
  
  /**
   * Opens a fresh empty slot; this must precede path evaluation, because setSuppressedException
   * ignores errors while no slot exists.
   */
  static void initSuppressedException() {
    _suppressedException.set(new Throwable[1]);
  }
  
  /**
   * Called by the property handler when a property read fails; with no open slot the error is
   * dropped.
   */
  public static void setSuppressedException(Throwable e) {
  	Throwable[] errors = (Throwable[]) _suppressedException.get();
  	if (errors != null) {
  		errors[0] = e;
  	}
  }

  /**
   * @param rootBean Bean that is the root for any path calls
   * @param path Path to a value that should be set or retrieved
   * @throws XMLDataConversionException
   */
  public JXPathBeanProperty(Bean rootBean, String path) throws XMLDataConversionException {
    _path = path;
    _rootBean = rootBean;
  }
  /**
   * Assign an object that can translate "refID" strings to Beans
   */
  public void setRefHandler(XPathBeanRefHandler refHandler) {
    _refHandler = refHandler;
  }
  /**
   * Assign an object that converts incoming values before they are set on a property
   */
  public void setConverter(XPathValueConverter converter) {
    _converter = converter;
  }
  /**
   * Get the path this property handler was created for
   */
  public String getPath() {
    return _path;
  }
  /**
   * Get the full path this property handler was created for
   */
  public String getFullPath() {
    // For example, a root of relative type Account and path Contacts[1]/Name gives
    // Account/Contacts[1]/Name, which every error message uses.
    String entityName = getRootBean().getIntrinsicType().getRelativeName();
    return entityName + "/" + getPath();
  }
  /**
   * Get the root bean for this property handler
   */
  public Bean getRootBean() {
    return _rootBean;
  }
  /**
   * Get the single value that is defined by this property
   * @throws XMLDataConversionException if the path resolves to no value or to multiple values
   */
  public Object getValue() throws XMLDataConversionException {
    List values = getValues();
    // Rejects an empty or multi-element result before indexing, so get(0) cannot fail; the
    // returned value may still be null when the property was empty.
    checkForSingleValue(values);
    return values.get(0);
  }
  
  /**
   * remove the bean identified by the path
   */  
  public void removeBean() throws XMLDataConversionException {
    // Expects a pointer to a bean node; its parent pointer names the property on the containing
    // bean.
    Pointer ptr = getSinglePointer();
    if (ptr instanceof PropertyOwnerPointer) {
      PropertyOwnerPointer dynaPtr = (PropertyOwnerPointer)ptr;
      String propName = dynaPtr.getName().getName();
      Object node = dynaPtr.getNode();
      // The handler returns XPathNullWrapper for a null property, so a selected but empty
      // reference lands here.
      if (node instanceof XPathNullWrapper) {
        throw new XMLDataConversionException("Path does not exist, cannot remove bean at: " + getFullPath());
      }
      if (!(node instanceof Bean)) {
        throw new XMLDataConversionException("Path evaluates to property instead of bean, cannot remove bean at: " + getFullPath());
      }
      Bean beanToRemove = (Bean) node;
      PropertyPointer parent = (PropertyPointer) dynaPtr.getParent();
      Bean container = (Bean)parent.getBean();
      IPropertyInfo propertyInfo = JXPathBeanPropertyHandler.getPropertyInfo(container.getEntityIntrinsicType(), propName);
      if (!propertyInfo.isWritable()) {
        throw new XMLDataConversionException("Property '" + propName + 
            "' on '" + propertyInfo.getOwnersType().getRelativeName() + "' is not writeable");
      }
      // An array property loses just this element; a single entity reference is first cleared on
      // the container, and the bean is then removed from the container's bundle.
      if (propertyInfo instanceof IArrayPropertyInfo) {
          container.removeArrayElement((IArrayPropertyInfo)propertyInfo, beanToRemove);
      }
      else if (propertyInfo.getFeatureType() instanceof IEntityType){
          propertyInfo.getAccessor().setValue(container, null);
          container.getBundle().remove((KeyableBean) beanToRemove);
      }
      else {
        throw new XMLDataConversionException("Path evaluates to property instead of bean, cannot remove bean at: " + getFullPath());
      }
    }
    else {
      String msg = "Path does not exist, cannot remove bean at: " + getFullPath();
      throw new XMLDataConversionException(checkForZeroIndexedArray(msg));
    }
  }

  /**
   * set the property identified by the path to refer to a new bean
   */  
  public void newBean(String entityName, String refID) throws XMLDataConversionException {
    List ptrs = getPropertyPointers();
    Pointer ptr = null;
    Bean container = null;
    String propName = null;
    // An empty selection happens when the target reference is still null or the array index is
    // past the end; JXPathContext.getPointer then resolves the location itself, and a
    // JXPathException there means it cannot.
    if (ptrs.size() == 0) {
      //nothing is selected at the path yet, so resolve the pointer to the path directly
      JXPathContext jxPathContext = JXPathContext.newContext(_rootBean);
      try {
        ptr = jxPathContext.getPointer(_path);
      }
      catch (JXPathException e) {
        String msg = "Path does not exist, cannot add bean at: " + getFullPath();
        throw new XMLDataConversionException(checkForZeroIndexedArray(msg));
      }
    }
    else {
      ptr = (Pointer) ptrs.get(0);
    }
    // A PropertyPointer's parent holds the container as its node, whereas a PropertyOwnerPointer's
    // parent is the property pointer whose getBean is the container; both branches yield the
    // container and the property name.
    if (ptr instanceof PropertyPointer) {
      PropertyPointer propPtr = (PropertyPointer)ptr;
      propName = propPtr.getName().getName();
      PropertyOwnerPointer parent = (PropertyOwnerPointer) propPtr.getParent();
      container = (Bean) parent.getNode();
    }
    else if (ptr instanceof PropertyOwnerPointer) {
      PropertyOwnerPointer propOwnerPtr = (PropertyOwnerPointer)ptr;
      propName = propOwnerPtr.getName().getName();
      PropertyPointer parent = (PropertyPointer) propOwnerPtr.getParent();
      container = (Bean) parent.getBean();
    }
    IEntityType newBeanType = null;
    // Without an entity name the property's declared type is used later; with one, the name must
    // resolve to a known entity type.
    if (entityName != null) {
      newBeanType = (IEntityTypeInternal)TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entityName));
      if (newBeanType == null) {
        throw new XMLDataConversionException("Cannot create an entity with refID '" + refID +
                                             "', unrecognized entity type: " + entityName);
      }
    }
    
    Bean beanToAdd = null;
    IPropertyInfo propertyInfo = JXPathBeanPropertyHandler.getPropertyInfo(container.getEntityIntrinsicType(), propName);
    if (!propertyInfo.isWritable()) {
      throw new XMLDataConversionException("Property '" + propName + 
          "' on '" + propertyInfo.getOwnersType().getRelativeName() + "' is not writeable");
    }
    if (propertyInfo instanceof IArrayPropertyInfo) {
       IArrayPropertyInfo arrayInfo = (IArrayPropertyInfo)propertyInfo;
       // Array properties take their element type from the component entity type, and the new bean
       // is appended.
       newBeanType = getNewBeanType(refID, newBeanType, arrayInfo.getComponentEntityType());
       // Created in the container's bundle so it is stored together with the container.
       beanToAdd = container.getBundle().newBeanInstance(newBeanType);
       container.addArrayElement(arrayInfo, beanToAdd);
    }
    else if (propertyInfo.getFeatureType() instanceof IEntityType){
      newBeanType = getNewBeanType(refID, newBeanType, (IEntityType) propertyInfo.getFeatureType());
      beanToAdd = container.getBundle().newBeanInstance(newBeanType);
      propertyInfo.getAccessor().setValue(container, beanToAdd);
    }
    else {
      throw new XMLDataConversionException("Path evaluates to a property instead of bean, cannot add bean at: " + getFullPath());
    }   
    // Recording the ref ID lets later setValue calls link other properties to this new bean.
    XPathNewBeanRefHandler.instance().add(refID, beanToAdd);
  }

  /**
   * Chooses the type to instantiate: with no requested type it returns the property's type, and a
   * requested type must be the property type or a subtype. A subtype requested for a
   * supertype-typed property is accepted; the reverse throws.
   */
  private IEntityType getNewBeanType(String refID, IEntityType newBeanType, IEntityType propertyBeanType) {
    IEntityType result;
    if (newBeanType == null) {
      result = propertyBeanType;
    }
    else if (!propertyBeanType.isAssignableFrom(newBeanType)) {
      throw new XMLDataConversionException("Cannot create entity with refID '" + refID  +
                                         "': '" + newBeanType.getRelativeName() +
                                           "' is does not match type '" + propertyBeanType.getRelativeName() + "'");
    }
    else {
      result = newBeanType;
    }
    return result;
  }

  /**
   * Get the array of values that is defined by this property
   */
  public List getValues() throws XMLDataConversionException {
    // Pointers are fully collected, and the suppressed-error slot closed, before any values are
    // read here.
    List ptrs = getPropertyPointers();
    try {
      List values = new ArrayList();
      for (int i = 0; i < ptrs.size(); i++) {
        Pointer ptr = (Pointer) ptrs.get(i);
        // Reading each pointer calls back into the property handler, so a failure here is
        // converted too.
        Object value = getValue(ptr);
        values.add(value);
      }
      return values;
    }
    catch (Throwable e) {
      throw convertException(e);
    }
    finally {
    	getSuppressedException();
    }
  }

  private static Object getValue(Pointer ptr) {
    Object value = ptr.getValue();
    // Typelist properties come back wrapped, so callers get the TypeKey; empty properties come
    // back as the null wrapper, so callers get null.
    if (value instanceof XPathTypeKeyWrapper) {
      value = ((XPathTypeKeyWrapper)value).getTypeKey();
    }
    else if (value instanceof XPathNullWrapper) { 
        value = null;
    }
    return value;
  }

  /**
   * Set the value for the property.
   */
  public void setValue(Object value) throws XMLDataConversionException {
    Bean bean = null;
    String propName = null;
    try {
      // Requires exactly one selected node; zero or several raise an error before anything is
      // written.
      Pointer ptr = getSinglePointer();
      if (!(ptr instanceof NodePointer)) {
        String msg = "Path does not evaluate to a property: " + getFullPath();
        throw new XMLDataConversionException(checkForZeroIndexedArray(msg));
      }
      NodePointer nodePtr = (NodePointer)ptr;
      // The parent pointer carries the bean that owns the property; if it is not a Bean, there is
      // nothing to set.
      PropertyPointer parentPtr = (PropertyPointer) nodePtr.getParent();
      Object obj = parentPtr.getBean();
      if (!(obj instanceof Bean)) {
        throw new XMLDataConversionException("Path does not evaluates to property, cannot set value at: " + getFullPath());
      }
      bean = (Bean)parentPtr.getBean();
      propName = nodePtr.getName().getName();
      IPropertyInfo propertyInfo = JXPathBeanPropertyHandler.getPropertyInfo(bean.getEntityIntrinsicType(), propName);
      // Entity references are set by ref ID: the value must be a String, and null clears the
      // reference.
      if (propertyInfo.getFeatureType() instanceof IEntityType) {
        //look up the referenced bean from the passed in ref ID and assign it to the property.
        String refId = (String)value;
        KeyableBean refBean;
        if (refId == null) {
            refBean = null;
        }
        else {
          // Beans created by newBean are looked up first; the assigned ref handler is consulted
          // only when none matches, and a miss in both is an error.
          refBean = (KeyableBean) XPathNewBeanRefHandler.instance().getBeanByRefID(refId);
          if (refBean == null) {
            if (_refHandler == null) {
              throw new XMLDataConversionException("Unable to identify bean with ref ID: " + refId);
            }
            else {
              refBean = (KeyableBean) _refHandler.getBeanByRefID(refId);
              if (refBean == null) {
                throw new XMLDataConversionException("Unable to identify bean with ref ID: " + refId);
              }
            }
          }
        }
        if (refBean != null) {
          //prefer the copy of the referenced bean held by the target bean's bundle
          KeyableBean beanInBundle = bean.getBundle().getBeanInBundle(refBean.getId());
          if (beanInBundle != null) {
            refBean = beanInBundle;
          }
        }
        setValueCheckingSafety(propertyInfo, bean, refBean);
      }
      else if (propertyInfo instanceof IArrayPropertyInfo) {
        //setting a non-entity array value directly is not supported
        throw new XMLDataConversionException("Cannot set an array value at path: " + getFullPath());
      }
      else {
        // The converter adapts the incoming value to the property's type before it is stored.
        if (_converter != null) {
          value = _converter.convert(propertyInfo, value);
        }
        setValueCheckingSafety(propertyInfo, bean, value);
      }
    }
    catch (DataTypeException e) {
      // Reported as a field format error naming the owning type and property; bean and propName
      // are already set here, because the property lookup precedes any write that can fail this
      // way.
      IPropertyInfo propertyInfo = JXPathBeanPropertyHandler.getPropertyInfo(bean.getEntityIntrinsicType(), propName);
      throw convertFieldFormatException(e, propertyInfo);
    }
    catch (XMLDataConversionException e) {
      // Already carries a path-specific message, so it is rethrown unchanged rather than wrapped
      // again.
      throw e;
    }
    catch (Throwable e) {
      throw convertException(e);
    }
  }

  private List getPropertyPointers() {
    try {
      // The slot must be open before evaluation so the handler can record errors that JXPath would
      // otherwise swallow during iteration.
      initSuppressedException();
      List ptrs = new ArrayList();
      try {
        JXPathContext jxPathContext = JXPathContext.newContext(_rootBean);
  
        // Scopes the handler's array cache to this one evaluation, so repeated reads of the same
        // array during iteration reuse one value; the finally block closes it even on failure.
        JXPathBeanPropertyHandler.initializeValueCache();
        try {
          // Collect the pointers selected by the path
          for (Iterator i = jxPathContext.iteratePointers(_path); i.hasNext(); ) {
            Pointer p = (Pointer) i.next();
            ptrs.add(p);
          }
        }
        finally {
                  JXPathBeanPropertyHandler.clearValueCache();
        }
        // A recorded error fails the whole evaluation even when iteration itself completed.
        Throwable error = getSuppressedException();
        if (error != null) {
        	throw error;
        }
        return ptrs;
      }
      catch (Throwable e) {
        throw convertException(e);
      }
    }
    finally {
      // Closes the slot on every exit, so later handler calls on this thread record nothing.
      clearSuppressedException();
    }
  }

  private Pointer getSinglePointer() {
    List ptrs = getPropertyPointers();
    checkForSingleValue(ptrs);
    Pointer ptr = (Pointer) ptrs.get(0);
    return ptr;
  }
  
  /**
   * Read-only properties are written only in unsafe data API mode, and then through setFieldValue,
   * which requires an entity property; writable properties always go through their accessor.
   */
  private void setValueCheckingSafety(IPropertyInfo propertyInfo, Bean bean, Object value) {
    boolean unsafeMode = XPathBeanHandler.isUnsafeDataAPIMode();
    boolean isWriteable = propertyInfo.isWritable();
    if (!unsafeMode && !isWriteable) {
      throw new XMLDataConversionException("Property '" + propertyInfo.getName() +
                                           "' on '" + propertyInfo.getOwnersType().getRelativeName() +
                                           "' is not writeable");
    }
    if (isWriteable) {
      propertyInfo.getAccessor().setValue(bean, value);
    }
    else {
      bean.setFieldValue((IEntityPropertyInfo)propertyInfo, value);
    }
  }
  
  private void checkForSingleValue(List list) {
    if (list.size() == 0) {
      String msg = "Path does not resolve to a value: " + getFullPath();
      throw new XMLDataConversionException(checkForZeroIndexedArray(msg));
    }
    if (list.size() > 1) {
      throw new XMLDataConversionException("Expecting a single value but path resolves to mutiple values: " + getFullPath());
    }
  }

  private String checkForZeroIndexedArray(String msg) {
    // XPath indexes start at 1, so a [0] step selects nothing; the hint is added whenever the full
    // path contains [0].
    if (getFullPath().indexOf("[0]") > 0) {
      msg += " - NOTE: array elements are indexed starting at 1 not 0";
    }
    return msg;
  }

  //wraps the root cause of a path evaluation error in an XMLDataConversionException
  private XMLDataConversionException convertException(Throwable e) {
    Throwable cause = e;
    // JXPath wraps the handler's exception, so the inner exception is taken when present, before
    // ExceptionUtil.findExceptionCause picks the cause whose message is reported.
    if (e instanceof JXPathException && ((JXPathException) e).getException() != null) {
      cause = ((JXPathException) e).getException();
    }
    cause = ExceptionUtil.findExceptionCause(cause);
    return new XMLDataConversionException("Error evaluating path: " + getFullPath() + ": " + cause.getMessage());
  }
  
  private XMLDataConversionException convertFieldFormatException(DataTypeException e, IPropertyInfo propertyInfo) {
    // XMLFieldFormatException also records the owning type and property name, besides the message.
    return new XMLFieldFormatException("Error evaluating path: " + getFullPath() + ": " + e.getMessage(), 
                                       propertyInfo.getOwnersType().getRelativeName(), propertyInfo.getName());
  }
}
