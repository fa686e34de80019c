package com.elnovio.xsd.config.inbound_integration_config;

import gw.internal.xml.XmlElementInternals;
import gw.internal.xml.XmlElementState;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlParseOptions;
import gw.xml.annotation.SuperTypeData;

@javax.annotation.Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData(value = {com.elnovio.xsd.config.inbound_integration_config.Threadpool.class})
@gw.lang.SimplePropertyProcessing() 
@SuppressWarnings(value={"unchecked","deprecation"}) 
final public class J2eeManagedThreadpool extends gw.xml.XmlElement {
  final static public javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "j2ee-managed-threadpool", "cii");
  final static public gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");

   // elements
  final static public javax.xml.namespace.QName $ELEMENT_QNAME_Jndi = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "jndi", "cii");

  // attributes
  final static public javax.xml.namespace.QName $ATTRIBUTE_QNAME_Name = new javax.xml.namespace.QName("", "name", "");
  final static public javax.xml.namespace.QName $ATTRIBUTE_QNAME_Disabled = new javax.xml.namespace.QName("", "disabled", "");
  final static public javax.xml.namespace.QName $ATTRIBUTE_QNAME_Env = new javax.xml.namespace.QName("", "env", "");


  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar ( gw.internal.xml.CodeGenUtil.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.J2eeManagedThreadpool", "com.elnovio.xsd.config.inbound_integration_config", false );
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar ( gw.internal.xml.CodeGenUtil.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.J2eeManagedThreadpool", "com.elnovio.xsd.config.inbound_integration_config", false );
    public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData(){
  return TYPEINSTANCETYPE.get();
  
}



@SuppressWarnings(value={"unchecked","deprecation"}) 
final public com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.J2eeManagedThreadpool get$TypeInstance() {
        return (com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.J2eeManagedThreadpool) super.get$TypeInstance().cast(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.J2eeManagedThreadpool.class);
    }

    @SuppressWarnings(value={"unchecked","deprecation"}) 
    final public void set$TypeInstance(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.J2eeManagedThreadpool anonymousType) {
      _state.setTypeInstance(anonymousType);
    }
    

 
public static J2eeManagedThreadpool parse(final byte[] b)
  {
        return (J2eeManagedThreadpool) XmlElementInternals.instance().cg_parse(TYPE.get(), b, null).cast(J2eeManagedThreadpool.class);
  }
         public static J2eeManagedThreadpool parse(final byte[] b, final XmlParseOptions parseOptions)
   {
        return (J2eeManagedThreadpool) XmlElementInternals.instance().cg_parse(TYPE.get(), b, parseOptions).cast(J2eeManagedThreadpool.class);
  }
  
  
       public static J2eeManagedThreadpool parse(final java.io.File file)
   {
        return (J2eeManagedThreadpool) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(J2eeManagedThreadpool.class);
  }
         public static J2eeManagedThreadpool parse(final java.io.File b, final XmlParseOptions parseOptions)
   {
        return (J2eeManagedThreadpool) XmlElementInternals.instance().cg_parse(TYPE.get(), b, parseOptions).cast(J2eeManagedThreadpool.class);
  }
  
  
       public static J2eeManagedThreadpool parse(final java.io.InputStream stream)
   {
        return (J2eeManagedThreadpool) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, null).cast(J2eeManagedThreadpool.class);
  }
         public static J2eeManagedThreadpool parse(final java.io.InputStream b, final XmlParseOptions parseOptions)
   {
        return (J2eeManagedThreadpool) XmlElementInternals.instance().cg_parse(TYPE.get(), b, parseOptions).cast(J2eeManagedThreadpool.class);
  }
  
  
       public static J2eeManagedThreadpool parse(final java.io.Reader reader)
   {
        return (J2eeManagedThreadpool) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(J2eeManagedThreadpool.class);
  }
         public static J2eeManagedThreadpool parse(final java.io.Reader b, final XmlParseOptions parseOptions)
   {
        return (J2eeManagedThreadpool) XmlElementInternals.instance().cg_parse(TYPE.get(), b, parseOptions).cast(J2eeManagedThreadpool.class);
  }
  
  
       public static J2eeManagedThreadpool parse(final String s)
   {
        return (J2eeManagedThreadpool) XmlElementInternals.instance().cg_parse(TYPE.get(), s, null).cast(J2eeManagedThreadpool.class);
  }
         public static J2eeManagedThreadpool parse(final String b, final XmlParseOptions parseOptions)
   {
        return (J2eeManagedThreadpool) XmlElementInternals.instance().cg_parse(TYPE.get(), b, parseOptions).cast(J2eeManagedThreadpool.class);
  }
  
  
       public static J2eeManagedThreadpool parse(final java.net.URL url)
   {
        return (J2eeManagedThreadpool) XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(J2eeManagedThreadpool.class);
  }
         public static J2eeManagedThreadpool parse(final java.net.URL b, final XmlParseOptions parseOptions)
   {
        return (J2eeManagedThreadpool) XmlElementInternals.instance().cg_parse(TYPE.get(), b, parseOptions).cast(J2eeManagedThreadpool.class);
  }
  
  
       public static J2eeManagedThreadpool parse(final java.nio.file.Path path)
   {
        return (J2eeManagedThreadpool) XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(J2eeManagedThreadpool.class);
  }
         public static J2eeManagedThreadpool parse(final java.nio.file.Path b, final XmlParseOptions parseOptions)
   {
        return (J2eeManagedThreadpool) XmlElementInternals.instance().cg_parse(TYPE.get(), b, parseOptions).cast(J2eeManagedThreadpool.class);
  }
  
  
  
   public static XmlElementTypeData asTypeData() {
   return TYPE.get();
 }
   public final Class<? extends J2eeManagedThreadpool> get$Class() {
        return this.getClass();
    }
   
  


   
     //constructor
     
     public J2eeManagedThreadpool() {
              this(new com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.J2eeManagedThreadpool());
    }
    
    public J2eeManagedThreadpool( com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.J2eeManagedThreadpool typeInstance) {
              super(-1887705201, com.elnovio.xsd.config.inbound_integration_config.J2eeManagedThreadpool.$QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
                  
    }
       
    private J2eeManagedThreadpool(XmlElementState parent) {
        super(-1887705201, parent);
    }
    
    
    //members
    
    
       
        
        
     

 public final void setJndi( final java.lang.String prop) {
        TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Jndi", prop);
    }
 public final void setJndi_elem( final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.J2eeManagedThreadpool_Jndi prop) {
        TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Jndi_elem", prop);
    }
        
        
        
 public final void setName( final java.lang.String prop) {
        TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Name", prop);
    }
        
        
        
 public final void setDisabled( final java.lang.Boolean prop) {
        TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Disabled", prop);
    }
        
        
        
 public final void setEnv( final java.lang.String prop) {
        TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Env", prop);
    }
        
        
        
    @gw.lang.Autocreate( java.util.concurrent.Callable.class )@gw.lang.Autoinsert() 
public  final java.lang.String getJndi() {
                    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Jndi");
    }
       
        
        
        
    @gw.lang.Autocreate( java.util.concurrent.Callable.class )@gw.lang.Autoinsert() 
public  final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.J2eeManagedThreadpool_Jndi getJndi_elem() {
                    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.J2eeManagedThreadpool_Jndi) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Jndi_elem");
    }
       
        
        
        
    @gw.lang.Autocreate( java.util.concurrent.Callable.class )@gw.lang.Autoinsert() 
public  final java.lang.String getName() {
                    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Name");
    }
       
        
        
        
    @gw.lang.Autocreate( java.util.concurrent.Callable.class )@gw.lang.Autoinsert() 
public  final java.lang.Boolean getDisabled() {
                    return (java.lang.Boolean) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Disabled");
    }
       
        
        
        
    @gw.lang.Autocreate( java.util.concurrent.Callable.class )@gw.lang.Autoinsert() 
public  final java.lang.String getEnv() {
                    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Env");
    }
       
     
}
