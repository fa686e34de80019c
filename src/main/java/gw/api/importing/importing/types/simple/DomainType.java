package gw.api.importing.importing.types.simple;

import gw.api.importing.importing.util;
import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SimplePropertyProcessing
@SuperTypeData(gw.xsd.w3c.xmlschema.types.simple.String.class)
@Generated("gw.xml.codegen.XmlCodeGenerator")
public class DomainType extends XmlTypeInstance {

  public static final QName $QNAME = new QName("http://elnovio.com/importing", "domain-type", "i");

  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/importing", "i");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.api.importing.importing.types.simple.DomainType", "gw.api.importing.importing", false);

  public DomainType() {
    super(-2068496751, TYPE.get());
  }

  public DomainType(gw.api.importing.importing.enums.DomainType value) {
    this();
    this.setValue(value);
  }

  private DomainType(XmlTypeInstanceState internalState) {
    super(-2068496751, internalState);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends DomainType> get$Class() {
    return getClass();
  }
  
  public final void setValue(gw.api.importing.importing.enums.DomainType value) {
    TYPE.get().setPropertyValue(this, "Value", value);
  }
  
  public final void set$Value(gw.api.importing.importing.enums.DomainType value) {
    TYPE.get().setPropertyValue(this, "Value", value);
  }
  
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final gw.api.importing.importing.enums.DomainType getValue() {
    return (gw.api.importing.importing.enums.DomainType) TYPE.get().getPropertyValue(this, "Value");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final gw.api.importing.importing.enums.DomainType get$Value() {
    return (gw.api.importing.importing.enums.DomainType) TYPE.get().getPropertyValue(this, "Value");
  }
  

  @Override
  public DomainType get$TypeInstance() {
    return this;
  }
}
