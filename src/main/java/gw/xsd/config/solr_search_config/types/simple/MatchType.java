package gw.xsd.config.solr_search_config.types.simple;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(gw.xsd.w3c.xmlschema.types.simple.String.class)
public class MatchType
  extends XmlTypeInstance
{
  public static final QName $QNAME = new QName("", "MatchType", "");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(gw.xsd.config.solr_search_config.util.SchemaAccess, "gw.xsd.config.solr_search_config.types.simple.MatchType", "gw.xsd.config.solr_search_config", false);

  /**
   * Creates an instance of the {@code MatchType} type.
   */
  public MatchType() {
    super(1144278081, TYPE.get());
  }
  
  public MatchType(gw.xsd.config.solr_search_config.enums.MatchType val) {
    this();
    setValue(val);
  }
  
  private MatchType(XmlTypeInstanceState state) {
    super(1144278081, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends MatchType> get$Class() {
    return getClass();
  }

  public final void setValue(gw.xsd.config.solr_search_config.enums.MatchType val) {
    TYPE.get().setPropertyValue(this, "Value", val);
  }

  public final void set$Value(gw.xsd.config.solr_search_config.enums.MatchType val) {
    TYPE.get().setPropertyValue(this, "Value", val);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final gw.xsd.config.solr_search_config.enums.MatchType getValue() {
    return (gw.xsd.config.solr_search_config.enums.MatchType) TYPE.get().getPropertyValue(this, "Value");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final gw.xsd.config.solr_search_config.enums.MatchType get$Value() {
    return (gw.xsd.config.solr_search_config.enums.MatchType) TYPE.get().getPropertyValue(this, "Value");
  }

  @Override
  public MatchType get$TypeInstance() {
    return this;
  }
}
