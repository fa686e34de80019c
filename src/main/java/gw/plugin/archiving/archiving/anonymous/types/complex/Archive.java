package gw.plugin.archiving.archiving.anonymous.types.complex;

import gw.api.importing.importing.types.complex.Import;
import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.plugin.archiving.archiving.util;
import gw.xml.XmlElement;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xml.date.XmlDateTime;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(Import.class)
public class Archive extends Import {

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

  /**
   * Full type-based constructor.
   */
  public Archive() {
    super(-1084894061, TYPE.get());
  }

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(
          util.SchemaAccess, "gw.plugin.archiving.archiving.anonymous.types.complex.Archive", "gw.plugin.archiving.archiving", false);

  private Archive(final XmlTypeInstanceState xml) {
    super(-1084894061, xml);
  }

  protected Archive(final int type, final XmlTypeInstanceTypeDataImpl type_data) {
    super(type, type_data);
  }

  protected Archive(final int type, final XmlTypeInstanceState xml) {
    super(type, xml);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  @Override
  public Class<? extends Archive> get$Class() {
    return (Class<? extends Archive>) getClass();
  }

  public final void setArchivingSchemaVersion(final String newValue) {
    TYPE.get().setPropertyValue(this, "_ArchivingSchemaVersion", newValue);
  }

  public final void setArchiveDate(final XmlDateTime newValue) {
    TYPE.get().setPropertyValue(this, "_ArchiveDate", newValue);
  }

  public final void setRootRef(final XmlElement newValue) {
    TYPE.get().setPropertyValue(this, "_RootRef", newValue);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getArchivingSchemaVersion() {
    return (String) TYPE.get().getPropertyValue(this, "_ArchivingSchemaVersion");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final XmlDateTime getArchiveDate() {
    return (XmlDateTime) TYPE.get().getPropertyValue(this, "_ArchiveDate");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final XmlElement getRootRef() {
    return (XmlElement) TYPE.get().getPropertyValue(this, "_RootRef");
  }

  @SuppressWarnings("deprecation")
  public Archive get$TypeInstance_2() {
    return this;
  }

  @Override
  @SuppressWarnings("deprecation")
  public Archive get$TypeInstance() {
    return get$TypeInstance_2();
  }

}
