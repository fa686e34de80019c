package gw.xsd.config.webservicecollection.anonymous.types.complex;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.config.webservicecollection.types.complex.Setting;
import gw.xsd.config.webservicecollection.util;

import java.util.concurrent.Callable;

import javax.annotation.Generated;

@Generated(value={"gw.xml.codegen.XmlCodeGenerator"})
@SuperTypeData(value=Setting.class)
@SimplePropertyProcessing()
public class ConfigurationProvider extends gw.xsd.config.webservicecollection.types.complex.Setting {
  
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_TypeName = new javax.xml.namespace.QName("http://elnovio.com/config/webservicecollection", "type-name", "");
  
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Env = new javax.xml.namespace.QName("http://elnovio.com/config/webservicecollection", "env", "");
  
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Server = new javax.xml.namespace.QName("http://elnovio.com/config/webservicecollection", "server", "");
  
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Service = new javax.xml.namespace.QName("http://elnovio.com/config/webservicecollection", "service", "");
  
              private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.types.complex.ConfigurationProvider","gw.xsd.config.webservicecollection",false );
  
          public ConfigurationProvider() {
            super(-1814366259, TYPE.get());
          }

          private ConfigurationProvider( XmlTypeInstanceState state ) {
            super(-1814366259, state);
          }
      

            protected ConfigurationProvider(int SUBTYPE_ID, XmlTypeInstanceTypeDataImpl typeData) {
              super(SUBTYPE_ID, typeData);
            }
          

            protected ConfigurationProvider(int SUBTYPE_ID, XmlTypeInstanceState state) {
              super(SUBTYPE_ID, state);
            }
          

          public static XmlTypeInstanceTypeData asTypeData() {
            return TYPE.get();
          }

          @Override
          public java.lang.Class<? extends gw.xsd.config.webservicecollection.anonymous.types.complex.ConfigurationProvider> get$Class() {
            return (java.lang.Class<? extends gw.xsd.config.webservicecollection.anonymous.types.complex.ConfigurationProvider>) getClass();
          }

          public final void setTypeName(java.lang.String value) {
            TYPE.get().<java.lang.String>setPropertyValue(this, "_TypeName", value);
          }
      
      

          public final void setTypeName_elem(gw.xsd.config.webservicecollection.anonymous.elements.ConfigurationProvider_TypeName value) {
            TYPE.get().<gw.xsd.config.webservicecollection.anonymous.elements.ConfigurationProvider_TypeName>setPropertyValue(this, "_TypeName_elem", value);
          }
      
      
          @Autocreate(value=Callable.class)
      @Autoinsert
      public final java.lang.String getTypeName() {
            return TYPE.get().<java.lang.String>getPropertyValue(this, "_TypeName");
          }
      
      

          @Autocreate(value=Callable.class)
      @Autoinsert
      public final gw.xsd.config.webservicecollection.anonymous.elements.ConfigurationProvider_TypeName getTypeName_elem() {
            return TYPE.get().<gw.xsd.config.webservicecollection.anonymous.elements.ConfigurationProvider_TypeName>getPropertyValue(this, "_TypeName_elem");
          }
      
      
        

        public ConfigurationProvider get$TypeInstance_2() {
          return this;
        }
      

        @Override
        public ConfigurationProvider get$TypeInstance() {
          return get$TypeInstance_2();
        }
      
  }
