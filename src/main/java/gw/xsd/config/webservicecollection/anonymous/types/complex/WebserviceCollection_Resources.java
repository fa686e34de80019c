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
public class WebserviceCollection_Resources extends AnyType {
  
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Resource = new javax.xml.namespace.QName("http://elnovio.com/config/webservicecollection", "resource", "");
  
              private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Resources","gw.xsd.config.webservicecollection",false );
  
          public WebserviceCollection_Resources() {
            super(-326731745, TYPE.get());
          }

          private WebserviceCollection_Resources( XmlTypeInstanceState state ) {
            super(-326731745, state);
          }
      

            protected WebserviceCollection_Resources(int SUBTYPE_ID, XmlTypeInstanceTypeDataImpl typeData) {
              super(SUBTYPE_ID, typeData);
            }
          

            protected WebserviceCollection_Resources(int SUBTYPE_ID, XmlTypeInstanceState state) {
              super(SUBTYPE_ID, state);
            }
          

          public static XmlTypeInstanceTypeData asTypeData() {
            return TYPE.get();
          }

          public java.lang.Class<? extends gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Resources> get$Class() {
            return (java.lang.Class<? extends gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Resources>) getClass();
          }

          public final void setResource(java.util.List<gw.xsd.config.webservicecollection.Resource> value) {
            TYPE.get().<java.util.List<gw.xsd.config.webservicecollection.Resource>>setPropertyValue(this, "_Resource", value);
          }
      
      
          @Autocreate(value=Callable.class)
      @Autoinsert
      public final java.util.List<gw.xsd.config.webservicecollection.Resource> getResource() {
            return TYPE.get().<java.util.List<gw.xsd.config.webservicecollection.Resource>>getPropertyValue(this, "_Resource");
          }
      
      
      @Override
        public WebserviceCollection_Resources get$TypeInstance() {
          return this;
        }
      
  }
