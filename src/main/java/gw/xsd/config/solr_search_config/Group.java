package gw.xsd.config.solr_search_config;

import gw.internal.xml.XmlElementInternals;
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
import gw.xml.XmlParseOptions;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

/**
 * Grouping in search results
 */
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({})
public final class Group
  extends XmlElement {

  public static final QName $QNAME = new QName("", "Group", "");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  public static final QName $ATTRIBUTE_QNAME_Enabled = new QName("", "enabled", "");
  public static final QName $ATTRIBUTE_QNAME_Field = new QName("", "field", "");
  public static final QName $ATTRIBUTE_QNAME_Limit = new QName("", "limit", "");
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.solr_search_config.Group", "gw.xsd.config.solr_search_config", false);
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.types.complex.Group", "gw.xsd.config.solr_search_config", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final gw.xsd.config.solr_search_config.anonymous.types.complex.Group get$TypeInstance() {
    return ((gw.xsd.config.solr_search_config.anonymous.types.complex.Group) super.get$TypeInstance().cast(gw.xsd.config.solr_search_config.anonymous.types.complex.Group.class));
  }

  public final void set$TypeInstance(gw.xsd.config.solr_search_config.anonymous.types.complex.Group theTypeInstance) {
    _state.setTypeInstance(theTypeInstance);
  }

  public static Group parse(byte[] bytes) {
    return ((Group) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(Group.class));
  }

  public static Group parse(byte[] bytes, XmlParseOptions options) {
    return ((Group) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(Group.class));
  }

  public static Group parse(File file) {
    return ((Group) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(Group.class));
  }

  public static Group parse(File file, XmlParseOptions options) {
    return ((Group) XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(Group.class));
  }

  public static Group parse(InputStream stream) {
    return ((Group) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, null).cast(Group.class));
  }

  public static Group parse(InputStream stream, XmlParseOptions options) {
    return ((Group) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, options).cast(Group.class));
  }

  public static Group parse(Reader reader) {
    return ((Group) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(Group.class));
  }

  public static Group parse(Reader reader, XmlParseOptions options) {
    return ((Group) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(Group.class));
  }

  public static Group parse(String string) {
    return ((Group) XmlElementInternals.instance().cg_parse(TYPE.get(), string, null).cast(Group.class));
  }

  public static Group parse(String string, XmlParseOptions options) {
    return ((Group) XmlElementInternals.instance().cg_parse(TYPE.get(), string, options).cast(Group.class));
  }

  public static Group parse(URL url) {
    return ((Group) XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(Group.class));
  }

  public static Group parse(URL url, XmlParseOptions options) {
    return ((Group) XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(Group.class));
  }

  public static Group parse(Path path) {
    return ((Group) XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(Group.class));
  }

  public static Group parse(Path path, XmlParseOptions options) {
    return ((Group) XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(Group.class));
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends Group> get$Class() {
    return (Class<? extends Group>) this.getClass();
  }

  public Group() {
    this(new gw.xsd.config.solr_search_config.anonymous.types.complex.Group());
  }

  public Group(gw.xsd.config.solr_search_config.anonymous.types.complex.Group theTypeInstance) {
    super(90025238, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), theTypeInstance);
  }

  private Group(XmlElementState state) {
    super(90025238, state);
  }

  /**
   * Whether grouping should be enabled
   */
  public final void setEnabled(Boolean theEnabled) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Enabled", theEnabled);
  }

  /**
   * Field to group by
   */
  public final void setField(String theField) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Field", theField);
  }

  /**
   * Max number of group entries
   */
  public final void setLimit(BigInteger theLimit) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Limit", theLimit);
  }

  /**
   * Whether grouping should be enabled
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final Boolean getEnabled() {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Enabled");
  }

  /**
   * Field to group by
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getField() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Field");
  }

  /**
   * Max number of group entries
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final BigInteger getLimit() {
    return (BigInteger) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Limit");
  }

}
