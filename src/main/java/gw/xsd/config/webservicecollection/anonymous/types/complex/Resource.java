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
public class Resource extends AnyType {
  
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Url = new javax.xml.namespace.QName("http://elnovio.com/config/webservicecollection", "url", "");
  
              private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.types.complex.Resource","gw.xsd.config.webservicecollection",false );
  
          public Resource() {
            super(-517551224, TYPE.get());
          }

          private Resource( XmlTypeInstanceState state ) {
            super(-517551224, state);
          }
      

            protected Resource(int SUBTYPE_ID, XmlTypeInstanceTypeDataImpl typeData) {
              super(SUBTYPE_ID, typeData);
            }
          

            protected Resource(int SUBTYPE_ID, XmlTypeInstanceState state) {
              super(SUBTYPE_ID, state);
            }
          

          public static XmlTypeInstanceTypeData asTypeData() {
            return TYPE.get();
          }

          public java.lang.Class<? extends gw.xsd.config.webservicecollection.anonymous.types.complex.Resource> get$Class() {
            return (java.lang.Class<? extends gw.xsd.config.webservicecollection.anonymous.types.complex.Resource>) getClass();
          }

          public final void setUrl(java.lang.String value) {
            TYPE.get().<java.lang.String>setPropertyValue(this, "_Url", value);
          }
      
      

          public final void setUrl_elem(gw.xsd.config.webservicecollection.anonymous.elements.Resource_Url value) {
            TYPE.get().<gw.xsd.config.webservicecollection.anonymous.elements.Resource_Url>setPropertyValue(this, "_Url_elem", value);
          }
      
      
          @Autocreate(value=Callable.class)
      @Autoinsert
      public final java.lang.String getUrl() {
            return TYPE.get().<java.lang.String>getPropertyValue(this, "_Url");
          }
      
      

          @Autocreate(value=Callable.class)
      @Autoinsert
      public final gw.xsd.config.webservicecollection.anonymous.elements.Resource_Url getUrl_elem() {
            return TYPE.get().<gw.xsd.config.webservicecollection.anonymous.elements.Resource_Url>getPropertyValue(this, "_Url_elem");
          }
      
      
      @Override
        public Resource get$TypeInstance() {
          return this;
        }
      
  }
