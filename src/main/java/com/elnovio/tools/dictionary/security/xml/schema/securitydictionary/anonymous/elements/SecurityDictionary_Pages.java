package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

import gw.lang.SimplePropertyProcessing;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing()
@SuppressWarnings("unchecked")
@SuperTypeData({

})
public final class SecurityDictionary_Pages
    extends gw.xml.XmlElement {
  
   
   public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "pages", "");
   public static final gw.xml.XmlNamespace $NAMESPACE = new	gw.xml.XmlNamespace("", "");

   // The elements in the schema
   public static final javax.xml.namespace.QName $ELEMENT_QNAME_Page = new javax.xml.namespace.QName("", "page", "");
  
   
   // The TypeData for this type
   private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(
        com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_Pages", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

   
   // The TypeInstanceTypeData for the embedded type
   private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(
        com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Pages", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);  

  /**
   * Returns the TypeInstance TypeData for this elements embedded type.
   */
  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  /**
   * Use to access fields defined only on the embedded element type.
   */
  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Pages get$TypeInstance() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Pages) super.get$TypeInstance().cast(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Pages.class);
  }
  
  /**
   * Sets the embedded element instance.
   */
  public final void set$TypeInstance(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Pages el) {
    _state.setTypeInstance(el);
  }
  
  /**
   * Returns the TypeData for this element.
   */
  public static gw.xml.XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_Pages> get$Class() {
    return (java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_Pages>) getClass();
  }

  
  /**
   * Constructs a new instance of this element.
   */
  public SecurityDictionary_Pages() {
    this(new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Pages());
  }
  
  /**
   * Constructs a new instance of this element.
   */
  public SecurityDictionary_Pages(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Pages el) {
    super(538970124, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), el);
  }
  
  /**
   * Constructs a new instance of this element. Used internally, should not need to be called by applications.
   */
  private SecurityDictionary_Pages(gw.internal.xml.XmlElementState state) {
    super(538970124, state);
  }

   
  /**
   * The setter method java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Pages_Page> for element page.
   */
  public final void setPage(java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Pages_Page> arg) { 
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance(), "_Page", arg);
  }
  @gw.lang.Autoinsert()
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  
  /**
   * The getter method java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Pages_Page> for element page.
   */
  public final java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Pages_Page> getPage() { 
    return (java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Pages_Page>)((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance(), "_Page");
  }

}
