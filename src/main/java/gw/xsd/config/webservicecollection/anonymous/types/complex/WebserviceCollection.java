package gw.xsd.config.webservicecollection.anonymous.types.complex;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.config.webservicecollection.util;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.concurrent.Callable;

import javax.annotation.Generated;

@Generated(value="gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData(value=AnyType.class)
@SimplePropertyProcessing()
public class WebserviceCollection extends AnyType {
  
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Resources = new javax.xml.namespace.QName("http://elnovio.com/config/webservicecollection", "resources", "");
  
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Settings = new javax.xml.namespace.QName("http://elnovio.com/config/webservicecollection", "settings", "");
  
              private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection","gw.xsd.config.webservicecollection",false );
  
          public WebserviceCollection() {
            super(-631006503, TYPE.get());
          }

          private WebserviceCollection( XmlTypeInstanceState state ) {
            super(-631006503, state);
          }
      

            protected WebserviceCollection(int SUBTYPE_ID, XmlTypeInstanceTypeDataImpl typeData) {
              super(SUBTYPE_ID, typeData);
            }
          

            protected WebserviceCollection(int SUBTYPE_ID, XmlTypeInstanceState state) {
              super(SUBTYPE_ID, state);
            }
          

          public static XmlTypeInstanceTypeData asTypeData() {
            return TYPE.get();
          }

          public java.lang.Class<? extends gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection> get$Class() {
            return (java.lang.Class<? extends gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection>) getClass();
          }

          public final void setResources(gw.xsd.config.webservicecollection.anonymous.elements.WebserviceCollection_Resources value) {
            TYPE.get().<gw.xsd.config.webservicecollection.anonymous.elements.WebserviceCollection_Resources>setPropertyValue(this, "_Resources", value);
          }
      
      

          public final void setSettings(gw.xsd.config.webservicecollection.anonymous.elements.WebserviceCollection_Settings value) {
            TYPE.get().<gw.xsd.config.webservicecollection.anonymous.elements.WebserviceCollection_Settings>setPropertyValue(this, "_Settings", value);
          }
      
      
          @Autocreate(value=Callable.class)
      @Autoinsert
      public final gw.xsd.config.webservicecollection.anonymous.elements.WebserviceCollection_Resources getResources() {
            return TYPE.get().<gw.xsd.config.webservicecollection.anonymous.elements.WebserviceCollection_Resources>getPropertyValue(this, "_Resources");
          }
      
      

          @Autocreate(value=Callable.class)
      @Autoinsert
      public final gw.xsd.config.webservicecollection.anonymous.elements.WebserviceCollection_Settings getSettings() {
            return TYPE.get().<gw.xsd.config.webservicecollection.anonymous.elements.WebserviceCollection_Settings>getPropertyValue(this, "_Settings");
          }
      
      
      @Override
        public WebserviceCollection get$TypeInstance() {
          return this;
        }
      
  }
