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

import java.util.Date;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SuperTypeData( {} )
@SimplePropertyProcessing
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
public final class ReferenceAble_Date extends XmlElement
{
  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public static final QName $QNAME = new QName( "", "Date", "" );

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public final static XmlNamespace $NAMESPACE = new XmlNamespace( "", "" );

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public static final QName $ATTRIBUTE_QNAME_Name = new QName( "", "Name", "" );

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public static final QName $ATTRIBUTE_QNAME_Value = new QName( "", "Value", "" );

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar( gw.document.documentdto.util.SchemaAccess,
                                                           "gw.document.documentdto.anonymous.elements.ReferenceAble_Date",
                                                           "gw.document.documentdto", false );

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar( gw.document.documentdto.util.SchemaAccess,
                                                           "gw.document.documentdto.types.complex.DateProperty",
                                                           "gw.document.documentdto", false );

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData()
  {
    return TYPEINSTANCETYPE.get();
  }

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public final gw.document.documentdto.types.complex.DateProperty get$TypeInstance()
  {
    return (gw.document.documentdto.types.complex.DateProperty)super.get$TypeInstance().cast(gw.document.documentdto.types.complex.DateProperty.class );
  }

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public final void set$TypeInstance(gw.document.documentdto.types.complex.DateProperty typeInstance)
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
  public final Class<? extends ReferenceAble_Date> get$Class()
  {
    return this.getClass();
  }

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public ReferenceAble_Date()
  {
    this(new gw.document.documentdto.types.complex.DateProperty());
  }

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public ReferenceAble_Date(gw.document.documentdto.types.complex.DateProperty typeInstance)
  {
    super(-630336737, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  private ReferenceAble_Date(XmlElementState state)
  {
    super(-630336737, state);
  }

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public final void setName(String value)
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Name", value);
  }

  @Generated(value = "gw.xml.codegen.XmlCodeGenerator")
  public final void setValue(Date value)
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
  public final Date getValue()
  {
    return (Date) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Value");
  }
}
