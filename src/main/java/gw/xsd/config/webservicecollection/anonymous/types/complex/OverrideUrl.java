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
public class OverrideUrl extends gw.xsd.config.webservicecollection.types.complex.Setting {
  
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Url = new javax.xml.namespace.QName("http://elnovio.com/config/webservicecollection", "url", "");
  
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Env = new javax.xml.namespace.QName("http://elnovio.com/config/webservicecollection", "env", "");
  
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Server = new javax.xml.namespace.QName("http://elnovio.com/config/webservicecollection", "server", "");
  
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Service = new javax.xml.namespace.QName("http://elnovio.com/config/webservicecollection", "service", "");
  
              private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.types.complex.OverrideUrl","gw.xsd.config.webservicecollection",false );
  
          public OverrideUrl() {
            super(163060809, TYPE.get());
          }

          private OverrideUrl( XmlTypeInstanceState state ) {
            super(163060809, state);
          }
      

            protected OverrideUrl(int SUBTYPE_ID, XmlTypeInstanceTypeDataImpl typeData) {
              super(SUBTYPE_ID, typeData);
            }
          

            protected OverrideUrl(int SUBTYPE_ID, XmlTypeInstanceState state) {
              super(SUBTYPE_ID, state);
            }
          

          public static XmlTypeInstanceTypeData asTypeData() {
            return TYPE.get();
          }

          @Override
          public java.lang.Class<? extends gw.xsd.config.webservicecollection.anonymous.types.complex.OverrideUrl> get$Class() {
            return (java.lang.Class<? extends gw.xsd.config.webservicecollection.anonymous.types.complex.OverrideUrl>) getClass();
          }

          public final void setUrl(java.lang.String value) {
            TYPE.get().<java.lang.String>setPropertyValue(this, "_Url", value);
          }
      
      

          public final void setUrl_elem(gw.xsd.config.webservicecollection.anonymous.elements.OverrideUrl_Url value) {
            TYPE.get().<gw.xsd.config.webservicecollection.anonymous.elements.OverrideUrl_Url>setPropertyValue(this, "_Url_elem", value);
          }
      
      
          @Autocreate(value=Callable.class)
      @Autoinsert
      public final java.lang.String getUrl() {
            return TYPE.get().<java.lang.String>getPropertyValue(this, "_Url");
          }
      
      

          @Autocreate(value=Callable.class)
      @Autoinsert
      public final gw.xsd.config.webservicecollection.anonymous.elements.OverrideUrl_Url getUrl_elem() {
            return TYPE.get().<gw.xsd.config.webservicecollection.anonymous.elements.OverrideUrl_Url>getPropertyValue(this, "_Url_elem");
          }
      
      
        

        public OverrideUrl get$TypeInstance_2() {
          return this;
        }
      

        @Override
        public OverrideUrl get$TypeInstance() {
          return get$TypeInstance_2();
        }
      
  }
