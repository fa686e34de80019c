package com.elnovio.xsd.config.inbound_integration_config;

import gw.internal.xml.XmlElementInternals;
import gw.internal.xml.XmlElementState;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlParseOptions;
import gw.xml.annotation.SuperTypeData;

@javax.annotation.Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData(value = {})
@gw.lang.SimplePropertyProcessing() 
@SuppressWarnings(value={"unchecked","deprecation"}) 
final public class Integration extends gw.xml.XmlElement {
  final static public javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "integration", "cii");
  final static public gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");

   // elements
  final static public javax.xml.namespace.QName $ELEMENT_QNAME_Threadpools = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "threadpools", "cii");
  final static public javax.xml.namespace.QName $ELEMENT_QNAME_Integrations = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "integrations", "cii");


  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar ( gw.internal.xml.CodeGenUtil.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.Integration", "com.elnovio.xsd.config.inbound_integration_config", false );
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar ( gw.internal.xml.CodeGenUtil.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration", "com.elnovio.xsd.config.inbound_integration_config", false );
    public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData(){
  return TYPEINSTANCETYPE.get();
  
}



@SuppressWarnings(value={"unchecked","deprecation"}) 
final public com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration get$TypeInstance() {
        return (com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration) super.get$TypeInstance().cast(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration.class);
    }

    @SuppressWarnings(value={"unchecked","deprecation"}) 
    final public void set$TypeInstance(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration anonymousType) {
      _state.setTypeInstance(anonymousType);
    }
    

 
public static Integration parse(final byte[] b)
  {
        return (Integration) XmlElementInternals.instance().cg_parse(TYPE.get(), b, null).cast(Integration.class);
  }
         public static Integration parse(final byte[] b, final XmlParseOptions parseOptions)
   {
        return (Integration) XmlElementInternals.instance().cg_parse(TYPE.get(), b, parseOptions).cast(Integration.class);
  }
  
  
       public static Integration parse(final java.io.File file)
   {
        return (Integration) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(Integration.class);
  }
         public static Integration parse(final java.io.File b, final XmlParseOptions parseOptions)
   {
        return (Integration) XmlElementInternals.instance().cg_parse(TYPE.get(), b, parseOptions).cast(Integration.class);
  }
  
  
       public static Integration parse(final java.io.InputStream stream)
   {
        return (Integration) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, null).cast(Integration.class);
  }
         public static Integration parse(final java.io.InputStream b, final XmlParseOptions parseOptions)
   {
        return (Integration) XmlElementInternals.instance().cg_parse(TYPE.get(), b, parseOptions).cast(Integration.class);
  }
  
  
       public static Integration parse(final java.io.Reader reader)
   {
        return (Integration) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(Integration.class);
  }
         public static Integration parse(final java.io.Reader b, final XmlParseOptions parseOptions)
   {
        return (Integration) XmlElementInternals.instance().cg_parse(TYPE.get(), b, parseOptions).cast(Integration.class);
  }
  
  
       public static Integration parse(final String s)
   {
        return (Integration) XmlElementInternals.instance().cg_parse(TYPE.get(), s, null).cast(Integration.class);
  }
         public static Integration parse(final String b, final XmlParseOptions parseOptions)
   {
        return (Integration) XmlElementInternals.instance().cg_parse(TYPE.get(), b, parseOptions).cast(Integration.class);
  }
  
  
       public static Integration parse(final java.net.URL url)
   {
        return (Integration) XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(Integration.class);
  }
         public static Integration parse(final java.net.URL b, final XmlParseOptions parseOptions)
   {
        return (Integration) XmlElementInternals.instance().cg_parse(TYPE.get(), b, parseOptions).cast(Integration.class);
  }
  
  
       public static Integration parse(final java.nio.file.Path path)
   {
        return (Integration) XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(Integration.class);
  }
         public static Integration parse(final java.nio.file.Path b, final XmlParseOptions parseOptions)
   {
        return (Integration) XmlElementInternals.instance().cg_parse(TYPE.get(), b, parseOptions).cast(Integration.class);
  }
  
  
  
   public static XmlElementTypeData asTypeData() {
   return TYPE.get();
 }
   public final Class<? extends Integration> get$Class() {
        return this.getClass();
    }
   
  


   
     //constructor
     
     public Integration() {
              this(new com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration());
    }
    
    public Integration( com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration typeInstance) {
              super(604390534, Integration.$QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
                  
    }
       
    private Integration(XmlElementState parent) {
        super(604390534, parent);
    }
    
    
    //members
    
    
       
        
        
     

 public final void setThreadpools( final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Integration_Threadpools prop) {
        TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Threadpools", prop);
    }
 public final void setIntegrations( final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Integration_Integrations prop) {
        TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Integrations", prop);
    }
        
        
        
    @gw.lang.Autocreate( java.util.concurrent.Callable.class )@gw.lang.Autoinsert() 
public  final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Integration_Threadpools getThreadpools() {
                    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Integration_Threadpools) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Threadpools");
    }
       
        
        
        
    @gw.lang.Autocreate( java.util.concurrent.Callable.class )@gw.lang.Autoinsert() 
public  final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Integration_Integrations getIntegrations() {
                    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Integration_Integrations) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Integrations");
    }
       
     
}
