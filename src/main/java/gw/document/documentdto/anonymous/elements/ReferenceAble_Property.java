package gw.document.documentdto.anonymous.elements;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SuperTypeData( {} )
@SimplePropertyProcessing
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
public final class ReferenceAble_Property extends XmlElement
{
  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public static final QName $QNAME = new QName( "", "Property", "" );

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public final static XmlNamespace $NAMESPACE = new XmlNamespace( "", "" );

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public static final QName $ATTRIBUTE_QNAME_Name = new QName( "", "Name", "" );

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public static final QName $ATTRIBUTE_QNAME_Value = new QName( "", "Value", "" );

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar( gw.document.documentdto.util.SchemaAccess,
                                                           "gw.document.documentdto.anonymous.elements.ReferenceAble_Property",
                                                           "gw.document.documentdto", false );

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar( gw.document.documentdto.util.SchemaAccess,
                                                           "gw.document.documentdto.types.complex.SimpleProperty",
                                                           "gw.document.documentdto", false );

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData()
  {
    return TYPEINSTANCETYPE.get();
  }

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public final gw.document.documentdto.types.complex.SimpleProperty get$TypeInstance()
  {
    return (gw.document.documentdto.types.complex.SimpleProperty)super.get$TypeInstance().cast(gw.document.documentdto.types.complex.SimpleProperty.class );
  }

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public final void set$TypeInstance(gw.document.documentdto.types.complex.SimpleProperty typeInstance)
  {
    _state.setTypeInstance( typeInstance);
  }

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  static public XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }

  @Override
  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public final Class<? extends ReferenceAble_Property> get$Class()
  {
    return this.getClass();
  }

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public ReferenceAble_Property()
  {
    this(new gw.document.documentdto.types.complex.SimpleProperty());
  }

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public ReferenceAble_Property(gw.document.documentdto.types.complex.SimpleProperty typeInstance)
  {
    super(-719609658, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  private ReferenceAble_Property(XmlElementState state)
  {
    super(-719609658, state);
  }

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public final void setName(String value)
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Name", value);
  }

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public final void setValue(String value)
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Value", value);
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getName()
  {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Name");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getValue()
  {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Value");
  }
}
