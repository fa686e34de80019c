/*
 * Static helpers act on a Document and its document-management content. downloadContent and getUrl
 * both get contents info from the "IDocumentContentSource" plugin: the first renders the contents
 * as a download, and the second returns a link only for URL-type responses. addToXml copies the
 * document's scalar fields into an XML DTO. It then calls populateReferenceable, which walks an
 * entity's properties by reflection and files each value as a link, typekey, boolean, date or
 * string entry. Each display name and public ID goes through the filter helpers before it is
 * written.
 */
package gw.document;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Document;
import entity.KeyableBean;

import gw.api.locale.DisplayKey;
import gw.api.upgrade.Coercions;
import gw.api.util.DisplayableException;
import gw.api.util.TypeUtil;
import gw.api.web.WebFile;
import gw.config.CommonServices;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Boolean;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Date;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Link;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Property;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Reference;
import gw.document.documentdto.types.complex.ReferenceAble;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.ITypekeyPropertyInfo;
import gw.entity.TypeKey;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.plugin.Plugins;
import gw.plugin.document.IDocumentContentSourceBase;
import gw.util.Pair;
import gw.util.StreamUtil;

import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Set;

import manifold.internal.runtime.Bootstrap;

import typekey.DocumentSection;
import typekey.DocumentSecurityType;
import typekey.DocumentStatusType;
import typekey.DocumentType;
import typekey.LanguageType;

public class GWDocumentEnhancement {
  private static Document ENHANCED$TYPE;

  static {
    Bootstrap.init();
  }

  /**
   * A null contents info and any unexpected failure both surface as a DisplayableException with
   * the Document.ViewFailure key, so callers see a single error type.
   */
  public static void downloadContent(Document document) {
    IDocumentContentSourceBase _dmsPlugin = (IDocumentContentSourceBase) Plugins.get("IDocumentContentSource");
    DocumentContentsInfo dci = null;

    try {
      dci = _dmsPlugin.getDocumentContentsInfo(document, true);

      if (dci == null) {
        throw new DisplayableException(DisplayKey.get("Document.ViewFailure"));
      }

      DocumentsUtilBase.renderDocumentContentsWithDownloadDisposition(document == null ? null : document.getName(), dci);

    } catch (DisplayableException e) {
      // Rethrown as is so the generic catch below does not log it and wrap it a second time.
      throw e;
    } catch (Throwable t) {
      // Logged at info with both the internal ID and the public ID, then wrapped with the original
      // Throwable kept as the cause.
      PLLoggerCategory.DOCUMENT.info("DownloadContent for doc=" + (document == null ? null : document.getID()) + " ["
                                             + (document == null ? null : document.getPublicID()) +
                                             "] caught unexpected exception", t);
      throw new DisplayableException(DisplayKey.get("Document.ViewFailure"), t);
    }
  }

  public static void uploadContent(Document document, WebFile webFile) {
    new DocumentDetailsInfo(document).setFile(webFile);
  }

  public static void addToXml(Document document, gw.document.documentdto.types.complex.Document xml,
                              boolean doLinks, List<Pair<ILinkPropertyInfo, Set<String>>> references) {
    String mimeType = document == null ? null : document.getMimeType();
    Boolean dms = document == null ? null : document.isDMS();
    // A DMS document without a MIME type is given "application/octet-stream", while a non-DMS
    // document keeps null; for example, mimeType null with dms true writes
    // "application/octet-stream".
    xml.setMimeType(mimeType == null && (dms != null && dms) ? "application/octet-stream"
                                                             : mimeType);
    xml.setName(document == null ? null : document.getName());
    DocumentStatusType status = document == null ? null : document.getStatus();
    xml.setStatus(status == null ? null : status.getCode());
    xml.setAuthor(document == null ? null : document.getAuthor());
    DocumentType type = document == null ? null : document.getType();
    xml.setType(type == null ? null : type.getCode());
    xml.setDateModified(document == null ? null : document.getDateModified());
    xml.setDateCreated(document == null ? null : document.getDateCreated());
    DocumentSection section = document == null ? null : document.getSection();
    xml.setSection(section == null ? null : section.getCode());
    DocumentSecurityType securityType = document == null ? null : document.getSecurityType();
    xml.setSecurityType(securityType == null ? null : securityType.getCode());
    LanguageType language = document == null ? null : document.getLanguage();
    xml.setLanguage(language == null ? null : language.getCode());
    xml.setDocUID(document == null ? null : document.getDocUID());
    // Only DMS documents get a URL entry, and getUrl can still return null here, for example for a
    // retired document or a non-URL response.
    if (dms != null && dms) {
      xml.setURL(getUrl(document));
    }

    // The document is both the filtering context and the bean to serialize; passing null excludes
    // makes populateReferenceable load the default exclude set for the document's entity type.
    populateReferenceable(document, document, null, xml, doLinks);

    // Each pair holds a link property and the property names to skip on referring beans; every
    // bean found to reference the document through that link becomes one Reference entry, typed by
    // the link owner's relative name and always populated with links.
    if (doLinks && references != null) {
      for (Pair<ILinkPropertyInfo, Set<String>> entry : references) {
        ILinkPropertyInfo linkProperty = entry == null ? null : entry.getFirst();

        for (KeyableBean ref : DocumentsUtilBase.getReferencedFromBeans(document, linkProperty)) {
          ReferenceAble_Reference reference = new ReferenceAble_Reference();
          IType ownersType = linkProperty == null ? null : linkProperty.getOwnersType();
          reference.setTypeName(ownersType == null ? null : ownersType.getRelativeName());
          reference.setPublicID(filterPublicID(document, ref == null ? null : ref.getPublicID()));
          reference.setDisplayName(filterDumpDisplayName(document, ref == null ? null : ref.getDisplayName()));
          populateReferenceable(document, ref, entry == null ? null : entry.getSecond(), reference.get$TypeInstance(), true);

          xml.getReference().add(reference);
        }
      }
    }
  }

  /**
   * Writes the bean's public ID and then every property of its entity type that is not excluded;
   * null values produce no entry, and a null bean stops after the public ID because no properties
   * can be found.
   */
  static void populateReferenceable(Document document, KeyableBean bean, Set<String> excludes, ReferenceAble xml, boolean doLinks) {
    xml.setPublicID(filterPublicID(document, bean == null ? null : bean.getPublicID()));
    IEntityType entityType = bean == null ? null : bean.getIntrinsicType();
    // A null set means the caller gave no bean-specific list, so the entity type's default
    // exclusions apply.
    if (excludes == null) {
      excludes = DocumentsUtilBase.getExcludeFieldsFromXml(entityType);
    }

    ITypeInfo typeInfo = entityType == null ? null : entityType.getTypeInfo();
    List<? extends IPropertyInfo> properties = typeInfo == null ? null : typeInfo.getProperties();
    if (properties == null) {
      return;
    }

    for (IPropertyInfo prop : properties) {
      if (excludes.contains(prop == null ? null : prop.getName())) {
        continue;
      }

      if (prop instanceof ILinkPropertyInfo) {
        Object value = prop.getAccessor().getValue(bean);
        if (value != null) {
          // Link property values are cast to KeyableBean, so a link to anything else throws
          // ClassCastException.
          KeyableBean keyable = (KeyableBean) value;

          ReferenceAble_Link link = new ReferenceAble_Link();
          link.setName(prop.getName());
          link.setPublicID(filterPublicID(document, keyable.getPublicID()));
          link.setDisplayName(filterDumpDisplayName(document, keyable.getDisplayName()));

          xml.getLink().add(link);
        }
      } else {
        Object value = prop.getAccessor().getValue(bean);
        if (value != null) {
          // The typekey check comes before the Boolean and Date checks, so a typekey value is
          // always written as its code inside a plain property entry.
          if (prop instanceof ITypekeyPropertyInfo) {
            TypeKey key = (TypeKey) value;
            ReferenceAble_Property property = new ReferenceAble_Property();
            property.setValue(key.getCode());
            property.setName(prop.getName());
            xml.getProperty().add(property);
          } else if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(Boolean.class), prop.getFeatureType())) {
            Boolean bool = Coercions.makeBooleanFrom(value);
            ReferenceAble_Boolean rab = new ReferenceAble_Boolean();
            rab.setValue(bool);
            rab.setName(prop.getName());
            xml.getBoolean().add(rab);
          } else if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(Date.class), prop.getFeatureType())) {
            Date date = Coercions.makeDateFrom(value);
            ReferenceAble_Date rad = new ReferenceAble_Date();
            rad.setValue(date);
            rad.setName(prop.getName());
            xml.getDate().add(rad);
          } else {
            // Strings are used directly; any other value goes through the coercion manager's
            // string form.
            String str = value instanceof String ? (String) value : CommonServices.getCoercionManager().makeStringFrom(value);
            ReferenceAble_Property property = new ReferenceAble_Property();
            property.setValue(str);
            property.setName(prop.getName());
            xml.getProperty().add(property);
          }
        }
      }
    }
  }

  /**
   * Hides display names that start with non-word characters followed by an opening parenthesis.
   */
  static String filterDumpDisplayName(Document document, String displayName) {
    // Matches one or more non-word characters followed by "(", so "* (Old)" yields null while
    // "Smith (Old)" and "(Old)" pass through unchanged.
    String regex = "^\\W+[(].*";
    return (displayName != null && displayName.matches(regex)) ? null : displayName;
  }

  /**
   * Returns the public id unchanged.
   */
  static String filterPublicID(Document document, String publicID) {
    // Every public ID written by this class passes through here, so changing what the XML carries
    // means changing only this method.
    return publicID;
  }

  /**
   * Returns null for a null document, a missing public ID, a retired or pending document, or one
   * explicitly marked non-DMS; a null isDMS still reaches the plugin because only Boolean.FALSE
   * stops it.
   */
  public static String getUrl(Document document) {
    if (document == null || document.getPublicID() == null || Boolean.TRUE.equals(document.isRetired())) {
      return null;
    }

    if (Boolean.FALSE.equals(document.isDMS())) {
      return null;
    }

    if (document.getPendingDocUID() != null) {
      return null;
    }

    try {
      IDocumentContentSourceBase _dmsPlugin = (IDocumentContentSourceBase) Plugins.get("IDocumentContentSource");
      DocumentContentsInfo dci = _dmsPlugin.getDocumentContentsInfo(document, true);

      if (dci != null) {
        if (dci.getResponseType() == DocumentContentsInfo.ContentResponseType.URL
            || dci.getResponseType() == DocumentContentsInfo.ContentResponseType.URL_DIRECT) {
          // For URL responses the stream holds the URL as text, which is read fully and parsed;
          // malformed text throws and falls to the catch below.
          URL url = new URL(StreamUtil.toString(StreamUtil.getContent(dci.getInputStream())));
          return url.toExternalForm();
        }

      }
    } catch (Throwable t) {
      // All failures are only logged at debug level, so an XML export carries on without a URL.
      PLLoggerCategory.DOCUMENT.debug("Document.asXml for " + document.getDocUID(), t);
    }
    return null;
  }
}
