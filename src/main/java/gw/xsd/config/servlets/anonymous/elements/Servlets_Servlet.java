package gw.xsd.config.servlets.anonymous.elements;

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
import gw.xsd.config.servlets.Param;
import gw.xsd.config.servlets.util;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated( value = { "gw.xml.codegen.XmlCodeGenerator" } )
@SimplePropertyProcessing
@SuperTypeData ( { } )
public final class Servlets_Servlet
  extends XmlElement
{
  public static final QName $QNAME = new QName("http://elnovio.com/servlet","servlet","tns");

  public static final XmlNamespace $NAMESPACE = new XmlNamespace(
    "http://elnovio.com/servlet","tns");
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
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.servlets.anonymous.elements.Servlets_Servlet",
    "gw.xsd.config.servlets",
    false
  );
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.servlets.anonymous.types.complex.Servlets_Servlet",
    "gw.xsd.config.servlets",
    false
  );

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() { return TYPEINSTANCETYPE.get(); }

  public final gw.xsd.config.servlets.anonymous.types.complex.Servlets_Servlet get$TypeInstance() {
    return (gw.xsd.config.servlets.anonymous.types.complex.Servlets_Servlet)super.get$TypeInstance().cast(gw.xsd.config.servlets.anonymous.types.complex.Servlets_Servlet.class);
  }

  public final void set$TypeInstance(gw.xsd.config.servlets.anonymous.types.complex.Servlets_Servlet typeInstance) {
    _state.setTypeInstance(typeInstance);
  }

  public static XmlElementTypeData asTypeData() { return TYPE.get(); }

  public final Class<? extends gw.xsd.config.servlets.anonymous.elements.Servlets_Servlet> get$Class() {
    @SuppressWarnings( { "unchecked" } )
    final Class<? extends Servlets_Servlet> result = (Class<? extends gw.xsd.config.servlets.anonymous.elements.Servlets_Servlet>)getClass();
    return result;
  }

  public Servlets_Servlet() {
    this( new gw.xsd.config.servlets.anonymous.types.complex.Servlets_Servlet() );
  }

  public Servlets_Servlet(gw.xsd.config.servlets.anonymous.types.complex.Servlets_Servlet typeInstance) {
    super(200924179, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }

  private Servlets_Servlet(final XmlElementState state) {
    super(200924179, state);
  }

  public final void setParam(final List<Param> value) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Param", value );
  }

  public final void setDisabled(final Boolean value) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Disabled", value );
  }

  public final void setInfoPath(final String value) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_InfoPath", value );
  }

  public final void setInfoDescription(final String value) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_InfoDescription", value );
  }

  public final void setEnv(final String value) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Env", value );
  }

  public final void setServer(final String value) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Server", value );
  }

  public final void set_Class(final String value) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Class", value );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final List<Param> getParam() {
    //noinspection unchecked
    return (List<Param>)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Param" );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final Boolean getDisabled() {
    //noinspection unchecked
    return (Boolean)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Disabled" );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final String getInfoPath() {
    //noinspection unchecked
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_InfoPath" );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final String getInfoDescription() {
    //noinspection unchecked
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_InfoDescription" );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final String getEnv() {
    //noinspection unchecked
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Env" );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final String getServer() {
    //noinspection unchecked
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Server" );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final String get_Class() {
    //noinspection unchecked
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Class" );
  }

}
