package gw.plugin.archiving.archiving;

import gw.api.importing.importing.Encryption;
import gw.api.importing.importing.ReferencedEntity;
import gw.api.importing.importing.Typekey;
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
import gw.xml.date.XmlDateTime;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({})
public final class Archive extends XmlElement {

  public static final QName $QNAME = new QName("http://elnovio.com/archiving", "archive", "ar");

  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/archiving", "ar");

  public static final QName $ATTRIBUTE_QNAME_ArchivingSchemaVersion = new QName("", "archiving-schema-version", "");

  public static final QName $ATTRIBUTE_QNAME_ArchiveDate = new QName("", "archive-date", "");

  public static final QName $ATTRIBUTE_QNAME_RootRef = new QName("", "root-ref", "");

  public static final QName $ELEMENT_QNAME_Typekey = new QName("http://elnovio.com/importing", "typekey", "i");

  public static final QName $ELEMENT_QNAME_ReferencedEntity = new QName("http://elnovio.com/importing", "referenced-entity", "i");

  public static final QName $ELEMENT_QNAME_Encryption = new QName("http://elnovio.com/importing", "encryption", "i");

  public static final QName $ATTRIBUTE_QNAME_ImportingSchemaVersion = new QName("", "importing-schema-version", "");

  public static final QName $ATTRIBUTE_QNAME_PlatformMajor = new QName("", "platform-major", "");

  public static final QName $ATTRIBUTE_QNAME_PlatformMinor = new QName("", "platform-minor", "");

  public static final QName $ATTRIBUTE_QNAME_ApplicationMajor = new QName("", "application-major", "");

  public static final QName $ATTRIBUTE_QNAME_ApplicationMinor = new QName("", "application-minor", "");

  public static final QName $ATTRIBUTE_QNAME_Extension = new QName("", "extension", "");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.plugin.archiving.archiving.Archive", "gw.plugin.archiving.archiving", false);

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.plugin.archiving.archiving.anonymous.types.complex.Archive", "gw.plugin.archiving.archiving", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final gw.plugin.archiving.archiving.anonymous.types.complex.Archive get$TypeInstance() {
    return (gw.plugin.archiving.archiving.anonymous.types.complex.Archive) super.get$TypeInstance().cast(gw.plugin.archiving.archiving.anonymous.types.complex.Archive.class);
  }

  public final void set$TypeInstance(gw.plugin.archiving.archiving.anonymous.types.complex.Archive typeinstance) {
    this._state.setTypeInstance(typeinstance);
  }

  public static Archive parse(byte[] xmlBytes) {
    return (Archive) XmlElementInternals.instance().cg_parse(TYPE.get(), xmlBytes, null).cast(Archive.class);
  }

  public static Archive parse(byte[] xmlBytes, XmlParseOptions parseOptions) {
    return (Archive) XmlElementInternals.instance().cg_parse(TYPE.get(), xmlBytes, parseOptions).cast(Archive.class);
  }

  public static Archive parse(File xmlFile) {
    return (Archive) XmlElementInternals.instance().cg_parse(TYPE.get(), xmlFile, null).cast(Archive.class);
  }

  public static Archive parse(File xmlFile, XmlParseOptions parseOptions) {
    return (Archive) XmlElementInternals.instance().cg_parse(TYPE.get(), xmlFile, parseOptions).cast(Archive.class);
  }

  public static Archive parse(InputStream istream) {
    return (Archive) XmlElementInternals.instance().cg_parse(TYPE.get(), istream, null).cast(Archive.class);
  }

  public static Archive parse(InputStream istream, XmlParseOptions parseOptions) {
    return (Archive) XmlElementInternals.instance().cg_parse(TYPE.get(), istream, parseOptions).cast(Archive.class);
  }

  public static Archive parse(Reader rdr) {
    return (Archive) XmlElementInternals.instance().cg_parse(TYPE.get(), rdr, null).cast(Archive.class);
  }

  public static Archive parse(Reader rdr, XmlParseOptions parseOptions) {
    return (Archive) XmlElementInternals.instance().cg_parse(TYPE.get(), rdr, parseOptions).cast(Archive.class);
  }

  public static Archive parse(String xmlText) {
    return (Archive) XmlElementInternals.instance().cg_parse(TYPE.get(), xmlText, null).cast(Archive.class);
  }

  public static Archive parse(String xmlText, XmlParseOptions parseOptions) {
    return (Archive) XmlElementInternals.instance().cg_parse(TYPE.get(), xmlText, parseOptions).cast(Archive.class);
  }

  public static Archive parse(URL xmlUrl) {
    return (Archive) XmlElementInternals.instance().cg_parse(TYPE.get(), xmlUrl, null).cast(Archive.class);
  }

  public static Archive parse(URL xmlUrl, XmlParseOptions parseOptions) {
    return (Archive) XmlElementInternals.instance().cg_parse(TYPE.get(), xmlUrl, parseOptions).cast(Archive.class);
  }

  public static Archive parse(Path xmlPath) {
    return (Archive) XmlElementInternals.instance().cg_parse(TYPE.get(), xmlPath, null).cast(Archive.class);
  }

  public static Archive parse(Path xmlPath, XmlParseOptions parseOptions) {
    return (Archive) XmlElementInternals.instance().cg_parse(TYPE.get(), xmlPath, parseOptions).cast(Archive.class);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends Archive> get$Class() {
    return this.getClass();
  }

  public Archive() {
    this(new gw.plugin.archiving.archiving.anonymous.types.complex.Archive());
  }

  public Archive(gw.plugin.archiving.archiving.anonymous.types.complex.Archive typeinstance) {
    super(-353940217, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeinstance);
  }

  private Archive(XmlElementState state) {
    super(-353940217, state);
  }

  public final void setArchivingSchemaVersion(String o) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_ArchivingSchemaVersion", o);
  }

  public final void setArchiveDate(XmlDateTime o) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_ArchiveDate", o);
  }

  public final void setRootRef(XmlElement o) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_RootRef", o);
  }

  public final void setTypekey(List<Typekey> o) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Typekey", o);
  }

  public final void setReferencedEntity(List<ReferencedEntity> o) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_ReferencedEntity", o);
  }

  public final void setEncryption(String o) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Encryption", o);
  }

  public final void setEncryption_elem(Encryption o) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Encryption_elem", o);
  }

  public final void setImportingSchemaVersion(String o) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_ImportingSchemaVersion", o);
  }

  public final void setPlatformMajor(Integer o) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_PlatformMajor", o);
  }

  public final void setPlatformMinor(Integer o) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_PlatformMinor", o);
  }

  public final void setApplicationMajor(Integer o) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_ApplicationMajor", o);
  }

  public final void setApplicationMinor(Integer o) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_ApplicationMinor", o);
  }

  public final void setExtension(Integer o) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Extension", o);
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getArchivingSchemaVersion() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_ArchivingSchemaVersion");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final XmlDateTime getArchiveDate() {
    return (XmlDateTime) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_ArchiveDate");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final XmlElement getRootRef() {
    return (XmlElement) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_RootRef");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<Typekey> getTypekey() {
    return (List<Typekey>) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Typekey");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<ReferencedEntity> getReferencedEntity() {
    return (List<ReferencedEntity>) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_ReferencedEntity");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getEncryption() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Encryption");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final Encryption getEncryption_elem() {
    return (Encryption) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Encryption_elem");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getImportingSchemaVersion() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_ImportingSchemaVersion");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final Integer getPlatformMajor() {
    return (Integer) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_PlatformMajor");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final Integer getPlatformMinor() {
    return (Integer) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_PlatformMinor");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final Integer getApplicationMajor() {
    return (Integer) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_ApplicationMajor");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final Integer getApplicationMinor() {
    return (Integer) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_ApplicationMinor");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final Integer getExtension() {
    return (Integer) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Extension");
  }
}
