package gw.document.documentdto.anonymous.elements;

import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({})
public final class ReferenceAble_Reference extends gw.xml.XmlElement
{
  /**
   * Public name for reference to Reference element
   */
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("","Reference","");
  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("","");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_TypeName = new javax.xml.namespace.QName("","TypeName","");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_DisplayName = new javax.xml.namespace.QName("","DisplayName","");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Link = new javax.xml.namespace.QName("","Link","");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Reference = new javax.xml.namespace.QName("","Reference","");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Boolean = new javax.xml.namespace.QName("","Boolean","");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Date = new javax.xml.namespace.QName("","Date","");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Property = new javax.xml.namespace.QName("","Property","");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_PublicID = new javax.xml.namespace.QName("","PublicID","");
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(gw.document.documentdto.util.SchemaAccess, "gw.document.documentdto.anonymous.elements.ReferenceAble_Reference", "gw.document.documentdto", false);
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(gw.document.documentdto.util.SchemaAccess, "gw.document.documentdto.types.complex.ReferenceProperty", "gw.document.documentdto", false);
  
  /**
   * {@link BaseType} of reference to  - gw.document.documentdto.types.complex.ReferenceProperty
   */
  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  /**
   * Retrieve the {@link BaseType} of reference to  - gw.document.documentdto.types.complex.ReferenceProperty
   */
  final public gw.document.documentdto.types.complex.ReferenceProperty get$TypeInstance(ReferenceAble_Reference this)
  {
    return (gw.document.documentdto.types.complex.ReferenceProperty) super.get$TypeInstance().cast( gw.document.documentdto.types.complex.ReferenceProperty.class);
  }
  
  /**
   * Set the {@link BaseType} of reference to  - gw.document.documentdto.types.complex.ReferenceProperty
   */
  final public void set$TypeInstance(gw.document.documentdto.types.complex.ReferenceProperty $TypeInstance)
  {
    this._state.setTypeInstance($TypeInstance);
  }
  
  public static gw.xml.XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public final Class<? extends ReferenceAble_Reference> get$Class()
  {
      return getClass();
  }
      
  public ReferenceAble_Reference() {
    this(new gw.document.documentdto.types.complex.ReferenceProperty());
  }
  
  public ReferenceAble_Reference(gw.document.documentdto.types.complex.ReferenceProperty $TypeInstance) {
    super(-1035609478, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), $TypeInstance);
  }
  
  private ReferenceAble_Reference(gw.internal.xml.XmlElementState state) {
    super(-1035609478, state);
  }
  
  /**
   * Public name for Name of Reference Element/Rule
   */
  public final void setTypeName(java.lang.String $TypeName)
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_TypeName", $TypeName);
  }
  
  /**
   * Public name for Name of Child of Reference Element/Rule
   */
  public final void setDisplayName(java.lang.String $DisplayName)
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_DisplayName", $DisplayName);
  }
  
  /**
   * Public name for child link elements to Reference Element/Rule
   */
  public final void setLink(java.util.List<gw.document.documentdto.anonymous.elements.ReferenceAble_Link> $Link)
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Link", $Link);
  }
  
  /**
   * Public name for Nested Reference-to-(other Reference) element
   */
  public final void setReference(java.util.List<gw.document.documentdto.anonymous.elements.ReferenceAble_Reference> $Reference)
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Reference", $Reference);
  }
  
  /**
   * Public name for Boolean Element
   */
  public final void setBoolean(java.util.List<gw.document.documentdto.anonymous.elements.ReferenceAble_Boolean> $Boolean)
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Boolean", $Boolean);
  }
  
  /**
   * Public name for Date Element
   */
  public final void setDate(java.util.List<gw.document.documentdto.anonymous.elements.ReferenceAble_Date> $Date)
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Date", $Date);
  }
  
  /**
   * Public name for Property Element
   */
  public final void setProperty(java.util.List<gw.document.documentdto.anonymous.elements.ReferenceAble_Property> $Property)
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Property", $Property);
  }
  
  public final void setPublicID(java.lang.String $PublicID)
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_PublicID", $PublicID);
  }
  
  /**
   * Public name for Name of Reference Element/Rule
   */
  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final java.lang.String getTypeName()
  {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_TypeName");
  }
  
  /**
   * Public name for Name of Child of Reference Element/Rule
   */
  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final java.lang.String getDisplayName()
  {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_DisplayName");
  }
  
  /**
   * Public name for child link elements to Reference Element/Rule
   */
  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final java.util.List<gw.document.documentdto.anonymous.elements.ReferenceAble_Link> getLink()
  {
    return (java.util.List<gw.document.documentdto.anonymous.elements.ReferenceAble_Link>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Link");
  }
  
  /**
   * Public name for Nested Reference-to-(other Reference) element
   */
  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final java.util.List<gw.document.documentdto.anonymous.elements.ReferenceAble_Reference> getReference()
  {
    return (java.util.List<gw.document.documentdto.anonymous.elements.ReferenceAble_Reference>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Reference");
  }
  
  /**
   * Public name for Boolean Element
   */
  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final java.util.List<gw.document.documentdto.anonymous.elements.ReferenceAble_Boolean> getBoolean()
  {
    return (java.util.List<gw.document.documentdto.anonymous.elements.ReferenceAble_Boolean>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Boolean");
  }
  
  /**
   * Public name for Date Element
   */
  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final java.util.List<gw.document.documentdto.anonymous.elements.ReferenceAble_Date> getDate()
  {
    return (java.util.List<gw.document.documentdto.anonymous.elements.ReferenceAble_Date>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Date");
  }
  
  /**
   * Public name for Property Element
   */
  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final java.util.List<gw.document.documentdto.anonymous.elements.ReferenceAble_Property> getProperty()
  {
    return (java.util.List<gw.document.documentdto.anonymous.elements.ReferenceAble_Property>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Property");
  }
  
  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final java.lang.String getPublicID()
  {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_PublicID");
  }
  
}
