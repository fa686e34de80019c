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
public class Namespacelist
    extends AnyType
{

  // Elements

  public static final QName $ELEMENT_QNAME_Namespace =
      new QName("", "namespace", "");

  // Type Data

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE =
      new InitTypeLockingLazyVar(
          util.SchemaAccess,
          "com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Namespacelist",
          "com.elnovio.pl.system.typelist.mapper.typecodemapping",
          false);

  //construct

  public Namespacelist()
  {
    super(-2030025472, TYPE.get());
  }

  private Namespacelist(XmlTypeInstanceState state)
  {
    super(-2030025472, state);
  }

  protected Namespacelist(int p0, XmlTypeInstanceTypeDataImpl p1)
  {
    super(p0, p1);
  }

   protected Namespacelist(int p0, XmlTypeInstanceState p1)
   {
      super(p0, p1);
   }

  public static XmlTypeInstanceTypeData asTypeData()
  {
    return TYPE.get();
  }

  public Class<? extends Namespacelist> get$Class()
  {
    return getClass();
  }

  // Property - namespace

  public final void setNamespace(java.util.List<com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace> value)
  {
TYPE. get().setPropertyValue(this, "_Namespace", value);
  }

  @Autoinsert()
  @Autocreate(value = Callable.class)
  public final java.util.List<com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace> getNamespace()
  {
    return (java.util.List<com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace>) TYPE.get().getPropertyValue(this, "_Namespace");
  }

  // Instance

  @Override
  public Namespacelist get$TypeInstance()
  {
    return this;
  }

}
