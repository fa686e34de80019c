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

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated( value = { "gw.xml.codegen.XmlCodeGenerator" } )
@SimplePropertyProcessing
@SuperTypeData ( AnyType.class )
public class Servlets_Servlet
  extends AnyType
{
  public static final QName $ELEMENT_QNAME_Param = new QName(
    "http://elnovio.com/servlet","param","tns");
  public static final QName $ATTRIBUTE_QNAME_Disabled = new QName(
    "","disabled","");
  public static final QName $ATTRIBUTE_QNAME_InfoPath = new QName(
    "","info-path","");
  public static final QName $ATTRIBUTE_QNAME_InfoDescription = new QName(
    "","info-description","");
  public static final QName $ATTRIBUTE_QNAME_Env = new QName(
    "","env","");
  public static final QName $ATTRIBUTE_QNAME_Server = new QName(
    "","server","");
  public static final QName $ATTRIBUTE_QNAME_Class = new QName(
    "","class","");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.servlets.anonymous.types.complex.Servlets_Servlet",
    "gw.xsd.config.servlets",
    false
  );

  public Servlets_Servlet() {
    super(-1627683329, TYPE.get());
  }

  private Servlets_Servlet(final XmlTypeInstanceState state) {
    super(-1627683329, state);
  }

  protected Servlets_Servlet(final int id, final XmlTypeInstanceTypeDataImpl typeData) {
    super(id, typeData);
  }

  protected Servlets_Servlet(final int id, final XmlTypeInstanceState state) {
    super(id, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() { return TYPE.get(); }

  public Class<? extends gw.xsd.config.servlets.anonymous.types.complex.Servlets_Servlet> get$Class() {
    @SuppressWarnings( { "unchecked" } )
    final Class<? extends Servlets_Servlet> result = (Class<? extends gw.xsd.config.servlets.anonymous.types.complex.Servlets_Servlet>)getClass();
    return result;
  }

  public final void setParam(final List<gw.xsd.config.servlets.Param> value) {
    TYPE.get().setPropertyValue( this, "_Param", value );
  }

  public final void setDisabled(final Boolean value) {
    TYPE.get().setPropertyValue( this, "_Disabled", value );
  }

  public final void setInfoPath(final String value) {
    TYPE.get().setPropertyValue( this, "_InfoPath", value );
  }

  public final void setInfoDescription(final String value) {
    TYPE.get().setPropertyValue( this, "_InfoDescription", value );
  }

  public final void setEnv(final String value) {
    TYPE.get().setPropertyValue( this, "_Env", value );
  }

  public final void setServer(final String value) {
    TYPE.get().setPropertyValue( this, "_Server", value );
  }

  public final void set_Class(final String value) {
    TYPE.get().setPropertyValue( this, "_Class", value );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final List<gw.xsd.config.servlets.Param> getParam() {
    //noinspection unchecked
    return (List<gw.xsd.config.servlets.Param>)TYPE.get().getPropertyValue( this, "_Param" );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final Boolean getDisabled() {
    //noinspection unchecked
    return (Boolean)TYPE.get().getPropertyValue( this, "_Disabled" );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final String getInfoPath() {
    //noinspection unchecked
    return (String)TYPE.get().getPropertyValue( this, "_InfoPath" );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final String getInfoDescription() {
    //noinspection unchecked
    return (String)TYPE.get().getPropertyValue( this, "_InfoDescription" );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final String getEnv() {
    //noinspection unchecked
    return (String)TYPE.get().getPropertyValue( this, "_Env" );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final String getServer() {
    //noinspection unchecked
    return (String)TYPE.get().getPropertyValue( this, "_Server" );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final String get_Class() {
    //noinspection unchecked
    return (String)TYPE.get().getPropertyValue( this, "_Class" );
  }

  @Override
  public gw.xsd.config.servlets.anonymous.types.complex.Servlets_Servlet get$TypeInstance() {
    return this;
  }

}
