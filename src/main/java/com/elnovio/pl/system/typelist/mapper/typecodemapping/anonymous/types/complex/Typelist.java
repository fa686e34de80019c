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
public class Typelist
    extends AnyType
{

  // Elements

  public static final QName $ELEMENT_QNAME_Mapping =
      new QName("", "mapping", "");

  // Attributes

  public static final QName $ATTRIBUTE_QNAME_Name =
      new QName("", "name", "");

  // Type Data

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE =
      new InitTypeLockingLazyVar(
          util.SchemaAccess,
          "com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Typelist",
          "com.elnovio.pl.system.typelist.mapper.typecodemapping",
          false);

  //construct

  public Typelist()
  {
    super(989312497, TYPE.get());
  }

  private Typelist(XmlTypeInstanceState state)
  {
    super(989312497, state);
  }

  protected Typelist(int p0, XmlTypeInstanceTypeDataImpl p1)
  {
    super(p0, p1);
  }

   protected Typelist(int p0, XmlTypeInstanceState p1)
   {
      super(p0, p1);
   }

  public static XmlTypeInstanceTypeData asTypeData()
  {
    return TYPE.get();
  }

  public Class<? extends Typelist> get$Class()
  {
    return getClass();
  }

  // Property - mapping

  public final void setMapping(java.util.List<com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping> value)
  {
TYPE. get().setPropertyValue(this, "_Mapping", value);
  }

  @Autoinsert()
  @Autocreate(value = Callable.class)
  public final java.util.List<com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping> getMapping()
  {
    return (java.util.List<com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping>) TYPE.get().getPropertyValue(this, "_Mapping");
  }

  // Property - name

  public final void setName(java.lang.String value)
  {
TYPE. get().setPropertyValue(this, "_Name", value);
  }

  @Autoinsert()
  @Autocreate(value = Callable.class)
  public final java.lang.String getName()
  {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "_Name");
  }

  // Instance

  @Override
  public Typelist get$TypeInstance()
  {
    return this;
  }

}
