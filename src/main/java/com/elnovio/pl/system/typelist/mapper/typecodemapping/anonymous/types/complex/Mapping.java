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
public class Mapping
    extends AnyType
{

  // Attributes

  public static final QName $ATTRIBUTE_QNAME_Typecode =
      new QName("", "typecode", "");

  public static final QName $ATTRIBUTE_QNAME_Namespace =
      new QName("", "namespace", "");

  public static final QName $ATTRIBUTE_QNAME_Alias =
      new QName("", "alias", "");

  // Type Data

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE =
      new InitTypeLockingLazyVar(
          util.SchemaAccess,
          "com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Mapping",
          "com.elnovio.pl.system.typelist.mapper.typecodemapping",
          false);

  //construct

  public Mapping()
  {
    super(2138189461, TYPE.get());
  }

  private Mapping(XmlTypeInstanceState state)
  {
    super(2138189461, state);
  }

  protected Mapping(int p0, XmlTypeInstanceTypeDataImpl p1)
  {
    super(p0, p1);
  }

   protected Mapping(int p0, XmlTypeInstanceState p1)
   {
      super(p0, p1);
   }

  public static XmlTypeInstanceTypeData asTypeData()
  {
    return TYPE.get();
  }

  public Class<? extends Mapping> get$Class()
  {
    return getClass();
  }

  // Property - typecode

  public final void setTypecode(java.lang.String value)
  {
TYPE. get().setPropertyValue(this, "_Typecode", value);
  }

  @Autoinsert()
  @Autocreate(value = Callable.class)
  public final java.lang.String getTypecode()
  {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "_Typecode");
  }

  // Property - namespace

  public final void setNamespace(java.lang.String value)
  {
TYPE. get().setPropertyValue(this, "_Namespace", value);
  }

  @Autoinsert()
  @Autocreate(value = Callable.class)
  public final java.lang.String getNamespace()
  {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "_Namespace");
  }

  // Property - alias

  public final void setAlias(java.lang.String value)
  {
TYPE. get().setPropertyValue(this, "_Alias", value);
  }

  @Autoinsert()
  @Autocreate(value = Callable.class)
  public final java.lang.String getAlias()
  {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "_Alias");
  }

  // Instance

  @Override
  public Mapping get$TypeInstance()
  {
    return this;
  }

}
