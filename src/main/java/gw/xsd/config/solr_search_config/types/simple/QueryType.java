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
public class QueryType
  extends XmlTypeInstance
{
  public static final QName $QNAME = new QName("", "QueryType", "");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(gw.xsd.config.solr_search_config.util.SchemaAccess, "gw.xsd.config.solr_search_config.types.simple.QueryType", "gw.xsd.config.solr_search_config", false);

  /**
   * Creates an instance of the {@code QueryType} type.
   */
  public QueryType() {
    super(-1276620348, TYPE.get());
  }
  
  public QueryType(gw.xsd.config.solr_search_config.enums.QueryType val) {
    this();
    setValue(val);
  }
  
  private QueryType(XmlTypeInstanceState state) {
    super(-1276620348, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends QueryType> get$Class() {
    return getClass();
  }

  public final void setValue(gw.xsd.config.solr_search_config.enums.QueryType val) {
    TYPE.get().setPropertyValue(this, "Value", val);
  }

  public final void set$Value(gw.xsd.config.solr_search_config.enums.QueryType val) {
    TYPE.get().setPropertyValue(this, "Value", val);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final gw.xsd.config.solr_search_config.enums.QueryType getValue() {
    return (gw.xsd.config.solr_search_config.enums.QueryType) TYPE.get().getPropertyValue(this, "Value");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final gw.xsd.config.solr_search_config.enums.QueryType get$Value() {
    return (gw.xsd.config.solr_search_config.enums.QueryType) TYPE.get().getPropertyValue(this, "Value");
  }

  @Override
  public QueryType get$TypeInstance() {
    return this;
  }
}
