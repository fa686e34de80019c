package gw.xsd.config.solr_search_config.anonymous.types.complex;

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

import java.math.BigInteger;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
public class SolrSchemaMapping
  extends AnyType
{
  public static final QName $ELEMENT_QNAME_Indexer = new QName("", "Indexer", "");
  public static final QName $ELEMENT_QNAME_Query = new QName("", "Query", "");
  public static final QName $ELEMENT_QNAME_QueryResult = new QName("", "QueryResult", "");
  public static final QName $ATTRIBUTE_QNAME_Version = new QName("", "version", "");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(gw.xsd.config.solr_search_config.util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.types.complex.SolrSchemaMapping", "gw.xsd.config.solr_search_config", false);

  /**
   * Creates an instance of the {@code SolrSchemaMapping} type.
   */
  public SolrSchemaMapping() {
    super(1482968270, TYPE.get());
  }
  
  private SolrSchemaMapping(XmlTypeInstanceState state) {
    super(1482968270, state);
  }
  
  protected SolrSchemaMapping(int typeId, XmlTypeInstanceTypeDataImpl typeData) {
    super(typeId, typeData);
  }
  
  protected SolrSchemaMapping(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends SolrSchemaMapping> get$Class() {
    return getClass();
  }

  public final void setIndexer(gw.xsd.config.solr_search_config.Indexer val) {
    TYPE.get().setPropertyValue(this, "_Indexer", val);
  }

  public final void setQuery(gw.xsd.config.solr_search_config.Query val) {
    TYPE.get().setPropertyValue(this, "_Query", val);
  }

  public final void setQueryResult(gw.xsd.config.solr_search_config.QueryResult val) {
    TYPE.get().setPropertyValue(this, "_QueryResult", val);
  }

  public final void setVersion(BigInteger val) {
    TYPE.get().setPropertyValue(this, "_Version", val);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final gw.xsd.config.solr_search_config.Indexer getIndexer() {
    return (gw.xsd.config.solr_search_config.Indexer) TYPE.get().getPropertyValue(this, "_Indexer");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final gw.xsd.config.solr_search_config.Query getQuery() {
    return (gw.xsd.config.solr_search_config.Query) TYPE.get().getPropertyValue(this, "_Query");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final gw.xsd.config.solr_search_config.QueryResult getQueryResult() {
    return (gw.xsd.config.solr_search_config.QueryResult) TYPE.get().getPropertyValue(this, "_QueryResult");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final BigInteger getVersion() {
    return (BigInteger) TYPE.get().getPropertyValue(this, "_Version");
  }

  @Override
  public SolrSchemaMapping get$TypeInstance() {
    return this;
  }
}
