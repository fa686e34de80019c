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

@Generated(value={"gw.xml.codegen.XmlCodeGenerator"})
@SuperTypeData(value=AnyType.class)
@SimplePropertyProcessing()
public class Setting_Service extends AnyType {
  
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_ServiceName = new javax.xml.namespace.QName("http://elnovio.com/config/webservicecollection", "serviceName", "");
  
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_PortName = new javax.xml.namespace.QName("http://elnovio.com/config/webservicecollection", "portName", "");
  
              private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.types.complex.Setting_Service","gw.xsd.config.webservicecollection",false );
  
          public Setting_Service() {
            super(-997310740, TYPE.get());
          }

          private Setting_Service( XmlTypeInstanceState state ) {
            super(-997310740, state);
          }
      

            protected Setting_Service(int SUBTYPE_ID, XmlTypeInstanceTypeDataImpl typeData) {
              super(SUBTYPE_ID, typeData);
            }
          

            protected Setting_Service(int SUBTYPE_ID, XmlTypeInstanceState state) {
              super(SUBTYPE_ID, state);
            }
          

          public static XmlTypeInstanceTypeData asTypeData() {
            return TYPE.get();
          }

          public java.lang.Class<? extends gw.xsd.config.webservicecollection.anonymous.types.complex.Setting_Service> get$Class() {
            return (java.lang.Class<? extends gw.xsd.config.webservicecollection.anonymous.types.complex.Setting_Service>) getClass();
          }

          public final void setServiceName(javax.xml.namespace.QName value) {
            TYPE.get().<javax.xml.namespace.QName>setPropertyValue(this, "_ServiceName", value);
          }
      
      

          public final void setServiceName_elem(gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service_ServiceName value) {
            TYPE.get().<gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service_ServiceName>setPropertyValue(this, "_ServiceName_elem", value);
          }
      
      

          public final void setPortName(javax.xml.namespace.QName value) {
            TYPE.get().<javax.xml.namespace.QName>setPropertyValue(this, "_PortName", value);
          }
      
      

          public final void setPortName_elem(gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service_PortName value) {
            TYPE.get().<gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service_PortName>setPropertyValue(this, "_PortName_elem", value);
          }
      
      
          @Autocreate(value=Callable.class)
      @Autoinsert
      public final javax.xml.namespace.QName getServiceName() {
            return TYPE.get().<javax.xml.namespace.QName>getPropertyValue(this, "_ServiceName");
          }
      
      

          @Autocreate(value=Callable.class)
      @Autoinsert
      public final gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service_ServiceName getServiceName_elem() {
            return TYPE.get().<gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service_ServiceName>getPropertyValue(this, "_ServiceName_elem");
          }
      
      
          @Autocreate(value=Callable.class)
      @Autoinsert
      public final javax.xml.namespace.QName getPortName() {
            return TYPE.get().<javax.xml.namespace.QName>getPropertyValue(this, "_PortName");
          }
      
      

          @Autocreate(value=Callable.class)
      @Autoinsert
      public final gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service_PortName getPortName_elem() {
            return TYPE.get().<gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service_PortName>getPropertyValue(this, "_PortName_elem");
          }
      
      
      @Override
        public Setting_Service get$TypeInstance() {
          return this;
        }
      
  }
