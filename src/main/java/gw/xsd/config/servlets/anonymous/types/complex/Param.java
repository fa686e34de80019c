package gw.xsd.config.servlets.anonymous.types.complex;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.config.servlets.util;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated( value = { "gw.xml.codegen.XmlCodeGenerator" } )
@SimplePropertyProcessing
@SuperTypeData ( AnyType.class )
public class Param
  extends AnyType
{
  public static final QName $ATTRIBUTE_QNAME_Name = new QName(
    "","name","");
  public static final QName $ATTRIBUTE_QNAME_Value = new QName(
    "","value","");
  public static final QName $ATTRIBUTE_QNAME_Server = new QName(
    "","server","");
  public static final QName $ATTRIBUTE_QNAME_Env = new QName(
    "","env","");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.servlets.anonymous.types.complex.Param",
    "gw.xsd.config.servlets",
    false
  );

  public Param() {
    super(2034969890, TYPE.get());
  }

  private Param(final XmlTypeInstanceState state) {
    super(2034969890, state);
  }

  protected Param(final int id, final XmlTypeInstanceTypeDataImpl typeData) {
    super(id, typeData);
  }

  protected Param(final int id, final XmlTypeInstanceState state) {
    super(id, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() { return TYPE.get(); }

  public Class<? extends gw.xsd.config.servlets.anonymous.types.complex.Param> get$Class() {
    @SuppressWarnings( { "unchecked" } )
    final Class<? extends Param> result = (Class<? extends gw.xsd.config.servlets.anonymous.types.complex.Param>)getClass();
    return result;
  }

  public final void setName(final String value) {
    TYPE.get().setPropertyValue( this, "_Name", value );
  }

  public final void setValue(final String value) {
    TYPE.get().setPropertyValue( this, "_Value", value );
  }

  public final void setServer(final String value) {
    TYPE.get().setPropertyValue( this, "_Server", value );
  }

  public final void setEnv(final String value) {
    TYPE.get().setPropertyValue( this, "_Env", value );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final String getName() {
    //noinspection unchecked
    return (String)TYPE.get().getPropertyValue( this, "_Name" );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final String getValue() {
    //noinspection unchecked
    return (String)TYPE.get().getPropertyValue( this, "_Value" );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final String getServer() {
    //noinspection unchecked
    return (String)TYPE.get().getPropertyValue( this, "_Server" );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final String getEnv() {
    //noinspection unchecked
    return (String)TYPE.get().getPropertyValue( this, "_Env" );
  }

  @Override
  public gw.xsd.config.servlets.anonymous.types.complex.Param get$TypeInstance() {
    return this;
  }

}
