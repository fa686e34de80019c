package com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex;

import com.elnovio.pl.system.typelist.mapper.typecodemapping.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData(value = AnyType.class)
@SimplePropertyProcessing()
public class Typecodemapping
    extends AnyType
{

  // Elements

  public static final QName $ELEMENT_QNAME_Namespacelist =
      new QName("", "namespacelist", "");

  public static final QName $ELEMENT_QNAME_Typelist =
      new QName("", "typelist", "");

  // Type Data

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE =
      new InitTypeLockingLazyVar(
          util.SchemaAccess,
          "com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Typecodemapping",
          "com.elnovio.pl.system.typelist.mapper.typecodemapping",
          false);

  //construct

  public Typecodemapping()
  {
    super(-1169932914, TYPE.get());
  }

  private Typecodemapping(XmlTypeInstanceState state)
  {
    super(-1169932914, state);
  }

  protected Typecodemapping(int p0, XmlTypeInstanceTypeDataImpl p1)
  {
    super(p0, p1);
  }

   protected Typecodemapping(int p0, XmlTypeInstanceState p1)
   {
      super(p0, p1);
   }

  public static XmlTypeInstanceTypeData asTypeData()
  {
    return TYPE.get();
  }

  public Class<? extends Typecodemapping> get$Class()
  {
    return getClass();
  }

  // Property - namespacelist

  public final void setNamespacelist(com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespacelist value)
  {
TYPE. get().setPropertyValue(this, "_Namespacelist", value);
  }

  @Autoinsert()
  @Autocreate(value = Callable.class)
  public final com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespacelist getNamespacelist()
  {
    return (com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespacelist) TYPE.get().getPropertyValue(this, "_Namespacelist");
  }

  // Property - typelist

  public final void setTypelist(java.util.List<com.elnovio.pl.system.typelist.mapper.typecodemapping.Typelist> value)
  {
TYPE. get().setPropertyValue(this, "_Typelist", value);
  }

  @Autoinsert()
  @Autocreate(value = Callable.class)
  public final java.util.List<com.elnovio.pl.system.typelist.mapper.typecodemapping.Typelist> getTypelist()
  {
    return (java.util.List<com.elnovio.pl.system.typelist.mapper.typecodemapping.Typelist>) TYPE.get().getPropertyValue(this, "_Typelist");
  }

  // Instance

  @Override
  public Typecodemapping get$TypeInstance()
  {
    return this;
  }

}
