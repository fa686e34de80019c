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
public class Servlets
  extends AnyType
{
  public static final QName $ELEMENT_QNAME_Servlet = new QName(
    "http://elnovio.com/servlet","servlet","tns");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.servlets.anonymous.types.complex.Servlets",
    "gw.xsd.config.servlets",
    false
  );

  public Servlets() {
    super(532586009, TYPE.get());
  }

  private Servlets(final XmlTypeInstanceState state) {
    super(532586009, state);
  }

  protected Servlets(final int id, final XmlTypeInstanceTypeDataImpl typeData) {
    super(id, typeData);
  }

  protected Servlets(final int id, final XmlTypeInstanceState state) {
    super(id, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() { return TYPE.get(); }

  public Class<? extends gw.xsd.config.servlets.anonymous.types.complex.Servlets> get$Class() {
    @SuppressWarnings( { "unchecked" } )
    final Class<? extends Servlets> result = (Class<? extends gw.xsd.config.servlets.anonymous.types.complex.Servlets>)getClass();
    return result;
  }

  public final void setServlet(final List<gw.xsd.config.servlets.anonymous.elements.Servlets_Servlet> value) {
    TYPE.get().setPropertyValue( this, "_Servlet", value );
  }

  @Autocreate( Callable.class )
  @Autoinsert
  public final List<gw.xsd.config.servlets.anonymous.elements.Servlets_Servlet> getServlet() {
    //noinspection unchecked
    return (List<gw.xsd.config.servlets.anonymous.elements.Servlets_Servlet>)TYPE.get().getPropertyValue( this, "_Servlet" );
  }

  @Override
  public gw.xsd.config.servlets.anonymous.types.complex.Servlets get$TypeInstance() {
    return this;
  }

}
