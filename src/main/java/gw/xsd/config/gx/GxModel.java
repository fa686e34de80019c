package gw.xsd.config.gx;

import gw.internal.xml.XmlElementInternals;
import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.config.gx.anonymous.elements.GxModel_Includes;

import java.io.InputStream;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

/**
 * The root element of a gx model file: {@code <gx-model type="...">} with one {@code <includes>} child.
 */
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(value = {  })
public final class GxModel extends XmlElement {
  public static final QName $QNAME = new QName( "", "gx-model", ""  );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "", ""  );
  public static final QName $ELEMENT_QNAME_Includes = new QName( "", "includes", ""  );
  public static final QName $ATTRIBUTE_QNAME_Type = new QName( "", "type", ""  );
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.gx.GxModel", "gw.xsd.config.gx", false );
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.gx.anonymous.types.complex.GxModel", "gw.xsd.config.gx", false );
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  public final gw.xsd.config.gx.anonymous.types.complex.GxModel get$TypeInstance_2() {
    return (gw.xsd.config.gx.anonymous.types.complex.GxModel) super.get$TypeInstance().cast(gw.xsd.config.gx.anonymous.types.complex.GxModel.class);
  }
  
  public static GxModel parse(InputStream inputStream) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, null).cast(GxModel.class); 
  }
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public GxModel() {
    this( new gw.xsd.config.gx.anonymous.types.complex.GxModel() );
  }
  
  public GxModel(gw.xsd.config.gx.anonymous.types.complex.GxModel gxModel) {
    super( 1130418813, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), gxModel);
  }
  
  private GxModel(XmlElementState state) {
    super( 1130418813, state);
  }
  
  public final GxModel_Includes getIncludes() {
    return (GxModel_Includes) TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance_2(),   "_Includes" ) ;
  }
  public final String getType() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance_2(),   "_Type" ) ;
  }
}
