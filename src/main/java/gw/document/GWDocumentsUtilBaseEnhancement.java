/*
 * Imports documents and their linked records from an XML form, builds an empty XML template of
 * that form, finds a document template, and streams a web file as a download, all through static
 * helpers built on DocumentsUtilBase. fetchAndUpdate drives the import. It gets the Document by
 * public ID and copies its plain fields. It then hands the document and each referenced bean to
 * extractReferenceable, which either writes the XML values onto a bean or checks them against it.
 * createXmlTemplate runs populateReferenceable over the same four value groups (property, date,
 * boolean, link), so a template and an import share one layout. Permission checks stay overridden
 * for all of fetchAndUpdate and are reinstated in its finally block.
 */
package gw.document;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Document;
import entity.DocumentTemplateSearchCriteria;
import entity.DocumentTemplateSearchResults;
import entity.KeyableBean;
import entity.Retireable;

import gw.api.locale.DisplayKey;
import gw.api.upgrade.Coercions;
import gw.api.util.DisplayableException;
import gw.api.util.LocaleUtil;
import gw.api.util.TypeUtil;
import gw.api.web.WebFile;
import gw.api.web.WebUtil;
import gw.config.CommonServices;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Boolean;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Date;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Link;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Property;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Reference;
import gw.document.documentdto.types.complex.ReferenceAble;
import gw.document.documentdto.types.complex.ReferenceProperty;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.ITypeList;
import gw.entity.ITypekeyPropertyInfo;
import gw.entity.TypeKey;
import gw.i18n.ILocale;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.ir.transform.statement.ForEachStatementTransformer;
import gw.internal.gosu.parser.JavaType_Proxy;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.parser.coercers.TypeVariableCoercer;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bundle;
import gw.plugin.Plugins;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import manifold.internal.runtime.Bootstrap;

import pcf.api.Location;

import typekey.DocumentSection;
import typekey.DocumentSecurityType;
import typekey.DocumentStatusType;
import typekey.DocumentType;
import typekey.LanguageType;

/**
 * Holds only static methods and no instance state; the static initializer below runs once when the
 * class loads, before any of them can be called.
 */
public class GWDocumentsUtilBaseEnhancement
{

  // marks DocumentsUtilBase as the enhanced type
  private static DocumentsUtilBase ENHANCED$TYPE;

  static {
    Bootstrap.init();
  }

  /**
   * Creates a new document object of entity type T
   * @param typeT Entity type
   * @param bundle Bundle to use
   * @return The new bean
   */
  public static <T> T  createNewDocumentObjects(LazyTypeResolver typeT, Bundle bundle) {
    // typeT is resolved twice: once coerced to IEntityType to choose the entity to create, and
    // once as the target type for coercing the created bean back to T.
    return (T) TypeAsTransformer.coerceValue(DocumentsUtilBase.createNewDocument(bundle, (IEntityType) TypeAsTransformer.coerceValue(typeT.get(), TypeSystem.getByFullName("gw.entity.IEntityType", "_default_"), RuntimeCoercer.instance())), typeT.get(), TypeVariableCoercer.instance());
  }

  
  /**
   * Finds or creates the bean of entity type T, without marking it non-persisting.
   * @param typeT The nominal entity type to work with
   * @param publicId The public id to fetch or create with
   */
  public static <T> T  findOrCreateBean(LazyTypeResolver typeT, Bundle bundle, String publicId) {
    // Passes false for markNonPersisting, so this three-argument form behaves like
    // findOrCreateBean(typeT, bundle, publicId, false).
    return (T) TypeAsTransformer.coerceValue(DocumentsUtilBase.findOrCreateBean(bundle, (IEntityType) TypeAsTransformer.coerceValue(typeT.get(), TypeSystem.getByFullName("gw.entity.IEntityType", "_default_"), RuntimeCoercer.instance()), publicId, false), typeT.get(), TypeVariableCoercer.instance());
  }

  /**
   * Has the same body as the four-argument findOrCreateBean below; markNonPersisting is forwarded
   * unchanged, so the caller decides how a newly created bean is marked.
   */
  public static <T> T  findOrCreateDocument(LazyTypeResolver typeT, Bundle bundle, String publicId, boolean markNonPersisting) {
    return (T) TypeAsTransformer.coerceValue(DocumentsUtilBase.findOrCreateBean(bundle, (IEntityType) TypeAsTransformer.coerceValue(typeT.get(), TypeSystem.getByFullName("gw.entity.IEntityType", "_default_"), RuntimeCoercer.instance()), publicId, markNonPersisting), typeT.get(), TypeVariableCoercer.instance());
  }

  public static <T> T  findOrCreateBean(LazyTypeResolver typeT, Bundle bundle, String publicId, boolean markNonPersisting) {
    return (T) TypeAsTransformer.coerceValue(DocumentsUtilBase.findOrCreateBean(bundle, (IEntityType) TypeAsTransformer.coerceValue(typeT.get(), TypeSystem.getByFullName("gw.entity.IEntityType", "_default_"), RuntimeCoercer.instance()), publicId, markNonPersisting), typeT.get(), TypeVariableCoercer.instance());
  }

  /**
   * Fetch the document for the incoming XML, marking any new objects as non-persisting.
   * @param xml The document in incoming XML form
   * @param update Should an existing document be updated from the XML
   * @return the document, or null if it could not be fetched or created.
   */
  public static Document  fetchAndUpdate(Bundle bundle, gw.document.documentdto.types.complex.Document xml, boolean update) {
    // Always passes true for markNonPersisting, so every object created during this import is
    // marked non-persisting.
    return fetchAndUpdate(bundle, xml, update, true);
  }
  /**
   * Fetch the document for the incoming XML and populate it if it is new or update is set.
   * @param xml The document in incoming XML form
   * @param update Should an existing document be updated from the XML
   * @param markNonPersisting Should any new objects actually be marked as non-persisting
   * @return the document, or null if it could not be fetched or created.
   */
  public static Document  fetchAndUpdate(Bundle bundle, gw.document.documentdto.types.complex.Document xml, boolean update, boolean markNonPersisting) {
    // The override happens before the try, so the finally block that reinstates checks runs only
    // once the override is in place, whether the method returns a document or null.
    DocumentsUtilBase.overridePermissionChecks();
    try
    {

      // Collects the referenced beans processed without meeting a retired link; it is read only to
      // build the debug listing below.
      List actuallyDid = new ArrayList();
      Document doc = null;
      // A null xml gives a null public ID to importDocument; any Throwable from the lookup is
      // handled by the outer catch, which returns null.
      doc = DocumentsUtilBase.importDocument(bundle, (xml == null ? null : xml.getPublicID()), markNonPersisting);
      try {
        // Update only newly created documents (or if update is forced)
        if ((doc != null ? doc.isNew() : false) || update == true) {

          // Plain fields are copied as given, so a null in the XML clears the document's value,
          // while the coded fields below (status, type, section, security type, language) are only
          // set when the XML carries a code, leaving the old value otherwise.
          doc.setMimeType((xml == null ? null : xml.getMimeType()));
          doc.setName((xml == null ? null : xml.getName()));
          // DocumentStatusType.get turns the incoming code string into the typekey that the
          // document stores.
          if ((xml == null ? null : xml.getStatus()) != null) doc.setStatus(DocumentStatusType.get((xml == null ? null : xml.getStatus())));
          doc.setAuthor((xml == null ? null : xml.getAuthor()));
          if ((xml == null ? null : xml.getType()) != null) doc.setType(DocumentType.get((xml == null ? null : xml.getType())));
          doc.setDateModified((xml == null ? null : xml.getDateModified()));
          doc.setDateCreated((xml == null ? null : xml.getDateCreated()));
          doc.setDocUID((xml == null ? null : xml.getDocUID()));
          if ((xml == null ? null : xml.getSection()) != null) doc.setSection(DocumentSection.get((xml == null ? null : xml.getSection())));
          if ((xml == null ? null : xml.getSecurityType()) != null) doc.setSecurityType(DocumentSecurityType.get((xml == null ? null : xml.getSecurityType())));
          if ((xml == null ? null : xml.getLanguage()) != null) doc.setLanguage(LanguageType.get((xml == null ? null : xml.getLanguage())));
          // With update forced to true, the document's own property, date, boolean and link groups
          // are written onto it; the returned retired-link flag is ignored for the document
          // itself.
          extractReferenceable(doc, xml, true, markNonPersisting);
          // Each reference names another bean by type name and public ID and carries that bean's
          // own values in the same four groups.
          Iterator refs = ForEachStatementTransformer.makeIterator((xml == null ? null : xml.getReference()), true);
          if (refs != null) {
            while (refs.hasNext())
            {
              ReferenceAble_Reference ref = (ReferenceAble_Reference) refs.next();
              // The bean is found or created in the document's bundle. It is written when update
              // is set or it is new; otherwise extractReferenceable only compares, and any
              // difference throws a RuntimeException that the inner catch turns into an error log
              // and a renamed document.
              KeyableBean obj = DocumentsUtilBase.findOrCreateBean((doc == null ? null : doc.getBundle()), (ref == null ? null : ref.getTypeName()), (ref == null ? null : ref.getPublicID()), markNonPersisting);
              // The reference's ReferenceAble content, meaning its properties, dates, booleans and
              // links, is what gets applied to obj.
              ReferenceProperty refProps = (ref == null ? null : ref.get$TypeInstance());
              // a retired link evicts the referenced bean and marks the document for saving to the DMS
              if (extractReferenceable(obj, refProps, update || (obj == null ? false : obj.isNew()), markNonPersisting)) {
                // evictBean is called by name through GosuRuntimeMethods with a single KeyableBean
                // parameter and a null target, so it is invoked as a static method on
                // DocumentsUtilBase.
                GosuRuntimeMethods.invokeMethod(DocumentsUtilBase.class, "evictBean", new Class[]{KeyableBean.class}, null, new Object[]{obj});
                doc.setRequiresSavingToDMS(true);
              } else {
                // Only beans whose links were all live reach this list, so evicted beans never
                // appear in the debug output.
                actuallyDid.add(obj);
              }
            }
          } /* for reference */

        }
        // The listing is built only when debug logging is on, so a normal import pays nothing for
        // it.
        if (PLLoggerCategory.DOCUMENT != null && PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
          StringBuilder sb = new StringBuilder();
          Iterator beans = ForEachStatementTransformer.makeIterator(actuallyDid, true);
          if (beans != null) {
            while (beans.hasNext())
            {
              KeyableBean obj = (KeyableBean) beans.next();
              // Each bean adds one line of the form newline, tab, "Saw <relative type
              // name>:['<public id>']", with " New" appended when the bean was created during this
              // import.
              sb
                .append("\n\tSaw ")
                .append((obj == null ? null : obj.getIntrinsicType()) == null ? null : ((obj == null ? null : obj.getIntrinsicType()).getRelativeName()))
                .append(":['")
                .append((obj == null ? null : obj.getPublicID()))
                .append("']" + (((obj == null ? false : obj.isNew())) ? " New" : ""));
            }
          }
          if (PLLoggerCategory.DOCUMENT != null && PLLoggerCategory.DOCUMENT.isDebugEnabled()) PLLoggerCategory.DOCUMENT.debug("DocumentUtilBase.fetchUpdate did Name " + (doc == null ? null : doc.getName()) + " PublicId=" + (doc == null ? null : doc.getPublicID()) + sb.toString());
        } /* if debugging */
      } catch (Throwable th) {
        // A failure while populating still returns the document, but its name is replaced by the
        // restore-error display key built from the public ID, so a partly filled document can be
        // recognised.
        doc.setName(DisplayKey.get("Document.Restore.Error.Filename" , (xml == null ? null : xml.getPublicID()) ));
        PLLoggerCategory.DOCUMENT.error("DocumentUtilBase.fetchUpdate failed populate on Name " + (xml == null ? null : xml.getName()) + " PublicId=" + (xml == null ? null : xml.getPublicID()) + ":" , th);
      }
      return doc;
    } catch (Throwable th)  {
      // Reached when the document itself could not be fetched or created; the caller gets null and
      // the cause goes only to the log.
      PLLoggerCategory.DOCUMENT.error("DocumentUtilBase.fetchUpdate failed to create on Name " + (xml == null ? null : xml.getName()) + " PublicId=" + (xml == null ? null : xml.getPublicID()) + ":" , th);
      return null;
    } finally {
      DocumentsUtilBase.reinstatePermissionChecks();
    }
  }

  /** Copies the properties, dates, booleans and links of the XML onto the bean, or when not updating
   * checks that they match the bean.
   * @param bean the bean to populate or check
   * @param xml the incoming values
   * @param update true to set the values, false to only check them
   * @param markNonPersisting Should any new linked objects be marked as non-persisting
   * @return true if a linked record has been retired.
   */
  static boolean extractReferenceable(KeyableBean bean, ReferenceAble xml, boolean update, boolean markNonPersisting) {
    // Stays false unless a link resolves to a retired bean; the property, date and boolean groups
    // never change it.
    boolean retVal = false;
    // Every group looks up the XML entry's name as a property on this type's type info, so the
    // names in the XML must match the bean's property names.
    IEntityType beanType = bean == null ? null : bean.getIntrinsicType();
    // The groups run in a fixed order: properties, dates, booleans, then links. A mismatch or
    // setter failure in an earlier group throws and stops all later groups.
    Iterator properties = ForEachStatementTransformer.makeIterator((xml == null ? null : xml.getProperty()), true);
    if (properties != null) {
    while (properties.hasNext()) {
      ReferenceAble_Property propInfo = (ReferenceAble_Property) properties.next();

      IPropertyInfo prop = (beanType == null ? null : beanType.getTypeInfo()).getProperty((propInfo == null ? null : propInfo.getName()));
      // A typelist-typed property carries a typecode string in the XML, which must be turned into
      // a TypeKey before it is compared or assigned.
      if (((prop == null ? null : prop.getFeatureType()) instanceof ITypeList)) {

        IType tt = (prop == null ? null : prop.getFeatureType());
        ITypeList typeList = (((tt instanceof ITypeList) || tt == null) ? (ITypeList) tt : (ITypeList) TypeAsTransformer.coerceValue(tt, TypeSystem.getByFullName("gw.entity.ITypeList", "_default_").getParameterizedType(TypeSystem.getByFullName("gw.entity.TypeKey", "_default_")), RuntimeCoercer.instance()));

        // getTypeKey maps the incoming code string to the typelist's key object.
        TypeKey value = typeList.getTypeKey((propInfo == null ? null : propInfo.getValue()));
        if (!update) {
          Object propValue = (prop == null ? null : prop.getAccessor()).getValue(bean);
          // A null-safe equality: the values match when they are the same reference, or both are
          // non-null and equal. Stored null against incoming null passes; a stored key against a
          // null incoming key throws.
          if ((propValue != value && (propValue == null || value == null || (!propValue.equals(value))))) {
            // The old value is turned into text by the coercion manager, while the new value is
            // reported as the raw code from the XML.
            throw new RuntimeException("DataChange on " + ((bean == null ? null : bean.getIntrinsicType()) == null ? null : ((bean == null ? null : bean.getIntrinsicType()).getName())) + ":" + (bean == null ? null : bean.getPublicID()) + " property " + (prop == null ? null : prop.getName()) + " old=" + CommonServices.getCoercionManager().makeStringFrom(propValue) + " new=" + (propInfo == null ? null : propInfo.getValue()));
          }
        } else {
          // A setter failure is logged at info level with its cause and turned into a
          // DisplayableException with the creation-error key; in this typelist branch the cause is
          // not attached to the DisplayableException.
          try {
            (prop == null ? null : prop.getAccessor()).setValue(bean, value);
          } catch (Throwable ex) {
            PLLoggerCategory.DOCUMENT.info("On " + ((bean == null ? null : bean.getIntrinsicType()) == null ? null : ((bean == null ? null : bean.getIntrinsicType()).getName())) + ":" + (bean == null ? null : bean.getPublicID()) + " property " + (prop == null ? null : prop.getName()), ex);
            throw new DisplayableException(DisplayKey.get("Java.Document.Creation.Exception"));
          }
        }

      } /* if TypeList */
      else {
        // Non-typelist properties are checked as strings, because the XML carries them as text.
        if (!update) {

          String value = null;
          Object objValue = (prop == null ? null : prop.getAccessor()).getValue(bean);
          // Strings and null are compared directly; any other stored value is compared using the
          // string form the coercion manager produces for it.
          if ((objValue instanceof String) || objValue == null) {
            // String object
            value = (String) objValue;
          } else {
            // We don't know what it is, so use our known coercer to provide a string.
            value = CommonServices.getCoercionManager().makeStringFrom(objValue);
          }
          // The same null-safe equality as for typekeys, applied to the two strings.
          if (value != (propInfo == null ? null : propInfo.getValue()) && (value == null || (propInfo == null ? null : propInfo.getValue()) == null || (!value.equals((propInfo == null ? null : propInfo.getValue()))))) {
          	throw new RuntimeException("DataChange on " + ((bean == null ? null : bean.getIntrinsicType()) == null ? null : ((bean == null ? null : bean.getIntrinsicType()).getName())) + ":" + (bean == null ? null : bean.getPublicID()) + " property " + (prop == null ? null : prop.getName()) + " old=" + value + " new=" + (propInfo == null ? null : propInfo.getValue()));
          }

        } else {
          // In update mode the incoming value is handed to the property accessor as the string
          // from the XML.
          try {
            (prop == null ? null : prop.getAccessor()).setValue(bean, (propInfo == null ? null : propInfo.getValue()));
          } catch (Throwable ex) {
            // This log line leaves out the exception, but the DisplayableException below carries
            // it as its cause.
            PLLoggerCategory.DOCUMENT.info("On " + ((bean == null ? null : bean.getIntrinsicType()) == null ? null : ((bean == null ? null : bean.getIntrinsicType()).getName())) + ":" + (bean == null ? null : bean.getPublicID()) + " property " + (prop == null ? null : prop.getName()));
            throw new DisplayableException(DisplayKey.get("Java.Document.Creation.Exception")  , ex);
          }
        }

      }  /* if not TypeList */

    } /* for property */
    }

    // Java dates
    Iterator dates = ForEachStatementTransformer.makeIterator((xml == null ? null : xml.getDate()), true);
    if (dates != null) {
    while (dates.hasNext()) {
      // Dates are handled in the same check-or-write pattern, keyed by property name.
      ReferenceAble_Date propInfo = (ReferenceAble_Date) dates.next();

      IPropertyInfo prop = (beanType == null ? null : beanType.getTypeInfo()).getProperty((propInfo == null ? null : propInfo.getName()));
      if (!update) {

        // The stored value is coerced to java.util.Date before comparing, so Date.equals decides
        // the match, which means the same millisecond.
        java.util.Date value = Coercions.makeDateFrom((prop == null ? null : prop.getAccessor()).getValue(bean));
        if (value != (propInfo == null ? null : propInfo.getValue()) && (value == null || (propInfo == null ? null : propInfo.getValue()) == null || (!value.equals((propInfo == null ? null : propInfo.getValue()))))) {
          // Both sides are turned into text by the coercion manager for the message.
          throw new RuntimeException("DataChange on " + ((bean == null ? null : bean.getIntrinsicType()) == null ? null : ((bean == null ? null : bean.getIntrinsicType()).getName())) + ":" + (bean == null ? null : bean.getPublicID()) + " property " + (prop == null ? null : prop.getName()) + " old=" + CommonServices.getCoercionManager().makeStringFrom(value) + " new=" + CommonServices.getCoercionManager().makeStringFrom((propInfo == null ? null : propInfo.getValue())));
        }

      } else {
        try {
          (prop == null ? null : prop.getAccessor()).setValue(bean, (propInfo == null ? null : propInfo.getValue()));
        } catch (Throwable ex) {
          PLLoggerCategory.DOCUMENT.info("On " + ((bean == null ? null : bean.getIntrinsicType()) == null ? null : ((bean == null ? null : bean.getIntrinsicType()).getName())) + ":" + (bean == null ? null : bean.getPublicID()) + " property " + (prop == null ? null : prop.getName()), ex);
          throw new DisplayableException(DisplayKey.get("Java.Document.Creation.Exception")  , ex);
        }
      }

    } /* for date */
    }

    //Boolean

    Iterator booleans = ForEachStatementTransformer.makeIterator((xml == null ? null : xml.getBoolean()), true);
    if (booleans != null) {
    while (booleans.hasNext()) {
      ReferenceAble_Boolean propInfo = (ReferenceAble_Boolean) booleans.next();

      IPropertyInfo prop = (beanType == null ? null : beanType.getTypeInfo()).getProperty((propInfo == null ? null : propInfo.getName()));
      if (!update) {

        // The stored value is coerced to Boolean, and the two Boolean objects are compared with
        // equals.
        Boolean value = Coercions.makeBooleanFrom((prop == null ? null : prop.getAccessor()).getValue(bean));
        if (value != (propInfo == null ? null : propInfo.getValue()) && (value == null || (propInfo == null ? null : propInfo.getValue()) == null || (!value.equals((propInfo == null ? null : propInfo.getValue()))))) {
          throw new RuntimeException("DataChange on " + ((bean == null ? null : bean.getIntrinsicType()) == null ? null : ((bean == null ? null : bean.getIntrinsicType()).getName())) + ":" + (bean == null ? null : bean.getPublicID()) + " property " + (prop == null ? null : prop.getName()) + " old=" + value + " new=" + (propInfo == null ? null : propInfo.getValue()));
        }

      } else {
        try {
          (prop == null ? null : prop.getAccessor()).setValue(bean, (propInfo == null ? null : propInfo.getValue()));
        } catch (Throwable ex) {
          PLLoggerCategory.DOCUMENT.info("On " + ((bean == null ? null : bean.getIntrinsicType()) == null ? null : ((bean == null ? null : bean.getIntrinsicType()).getName())) + ":" + (bean == null ? null : bean.getPublicID()) + " property " + (prop == null ? null : prop.getName()), ex);
          throw new DisplayableException(DisplayKey.get("Java.Document.Creation.Exception")  , ex);
        }
      }

    } /* for boolean */
    }

    // links
    Iterator links = ForEachStatementTransformer.makeIterator((xml == null ? null : xml.getLink()), true);
    if (links != null) {
    while (links.hasNext()) {
      ReferenceAble_Link propInfo = (ReferenceAble_Link) links.next();

      IPropertyInfo prop = (beanType == null ? null : beanType.getTypeInfo()).getProperty((propInfo == null ? null : propInfo.getName()));
      IType tt = (prop == null ? null : prop.getFeatureType());
      // The property's declared feature type decides which entity type the linked public ID is
      // looked up as.
      IEntityType type = (((tt instanceof IEntityType) || tt == null) ? (IEntityType) tt : (IEntityType) TypeAsTransformer.coerceValue(tt, TypeSystem.getByFullName("gw.entity.IEntityType", "_default_"), RuntimeCoercer.instance()));

      // The lookup runs before the update check, so it happens in checking mode too, within the
      // bean's own bundle.
      KeyableBean newBean = DocumentsUtilBase.findOrCreateBean((bean == null ? null : bean.getBundle()), type, (propInfo == null ? null : propInfo.getPublicID()), markNonPersisting);
      if (PLLoggerCategory.DOCUMENT != null && PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
        PLLoggerCategory.DOCUMENT.debug("DocumentUtilBase.extractReferenceable on " + ((bean == null ? null : bean.getIntrinsicType()) == null ? null : ((bean == null ? null : bean.getIntrinsicType()).getRelativeName())) + "#" + (bean == null ? null : bean.getID()) + " set to " + (prop == null ? null : prop.getName()) + "=[" + (newBean == null ? null : newBean.getPublicID()) + "]" +
        " isRetireable=" + (newBean instanceof Retireable) + " retired=" + ((!(newBean instanceof entity.Retireable) && newBean!= null ? (entity.Retireable) TypeAsTransformer.coerceValue(newBean, TypeSystem.getByFullName("entity.Retireable", "_default_"), RuntimeCoercer.instance()) : (entity.Retireable) newBean) == null ? null : (!(newBean instanceof entity.Retireable) && newBean!= null ? (entity.Retireable) TypeAsTransformer.coerceValue(newBean, TypeSystem.getByFullName("entity.Retireable", "_default_"), RuntimeCoercer.instance()) : (entity.Retireable) newBean).isRetired()));
      }

      // A retired linked bean is not assigned; it is reported to the caller instead.
      if ((newBean instanceof Retireable) && Boolean.TRUE.equals((!(newBean instanceof entity.Retireable) && newBean!= null ? (entity.Retireable) TypeAsTransformer.coerceValue(newBean, TypeSystem.getByFullName("entity.Retireable", "_default_"), RuntimeCoercer.instance()) : (entity.Retireable) newBean) == null ? null : (!(newBean instanceof entity.Retireable) && newBean!= null ? (entity.Retireable) TypeAsTransformer.coerceValue(newBean, TypeSystem.getByFullName("entity.Retireable", "_default_"), RuntimeCoercer.instance()) : (entity.Retireable) newBean).isRetired())) {
        // A retired linked bean leaves the property untouched. The loop goes on with the remaining
        // links, so the result is true if any one link was retired.
        retVal = true;
      } else {
        if (!update) {

          Object objValue = (prop == null ? null : prop.getAccessor()).getValue(bean);
          // The stored link value is coerced to KeyableBean so its public ID can be read.
          KeyableBean value = (!(objValue instanceof entity.KeyableBean) && objValue != null ? (entity.KeyableBean) TypeAsTransformer.coerceValue(objValue, TypeSystem.getByFullName("entity.KeyableBean", "_default_"), RuntimeCoercer.instance()) : (entity.KeyableBean) objValue);
          // only a previously assigned link is checked against the new one
          if (value != null) {
            String oldId = value.getPublicID();
            String newId = (newBean == null ? null : newBean.getPublicID());
            // Links are compared by public ID, not by object identity. A stored link with ID "a"
            // against an incoming "b" throws, while matching IDs pass even if the beans are
            // different instances.
            if (oldId != newId && (oldId == null || newId == null || !oldId.equals(newId))) {
              throw new RuntimeException("DocumentUtilBase.extractReferenceable DataChange on " + ((bean == null ? null : bean.getIntrinsicType()) == null ? null : ((bean == null ? null : bean.getIntrinsicType()).getName())) + ":" + (bean == null ? null : bean.getPublicID()) + " property " + (prop == null ? null : prop.getName()) + " old=" + (value == null ? null : value.getPublicID()) + " new=" + (newBean == null ? null : newBean.getPublicID()));
            }
          }

        } else {
          try {
            (prop == null ? null : prop.getAccessor()).setValue(bean, newBean);
          } catch (Throwable ex) {
            PLLoggerCategory.DOCUMENT.info("On " + ((bean == null ? null : bean.getIntrinsicType()) == null ? null : ((bean == null ? null : bean.getIntrinsicType()).getName())) + ":" + (bean == null ? null : bean.getPublicID()) + " property " + (prop == null ? null : prop.getName()), ex);
            throw new DisplayableException(DisplayKey.get("Java.Document.Creation.Exception")  , ex);
          }
        }
      }
    } /* for link */
    }
    // Callers use this flag to evict the bean and mark the document as needing to be saved to the
    // DMS.
    return retVal;
  }

  /** Builds an empty Document XML template with the document's own fields and those of the entities linking to documents.
   * @return the template
   */
  public static gw.document.documentdto.Document createXmlTemplate () {
    // Any Throwable, checked ones included, leaves this method unchanged through sneakyThrow.
    try {

    // Empty strings and a zero-millisecond Date act as placeholders, so every top-level field
    // appears in the template.
    gw.document.documentdto.Document xml = new gw.document.documentdto.Document();
    xml.setPublicID("");
    xml.setMimeType("");
    xml.setURL("");
    xml.setName("");
    xml.setStatus("");
    xml.setAuthor("");
    xml.setType("");
    xml.setDateModified(new java.util.Date(0L));
    xml.setDateCreated(new java.util.Date(0L));
    xml.setSection("");
    xml.setSecurityType("");
    xml.setLanguage("");
    xml.setDocUID("");
    // Declares the standard XML Schema instance namespace under the "xsi" prefix on the template.
    xml.declareNamespace("http://www.w3.org/2001/XMLSchema-instance", "xsi");

    // The Document entity's own fields fill the template's property, date, boolean and link groups
    // through populateReferenceable.
    IEntityType type = (IEntityType) TypeSystem.getByFullName("entity.Document", "_default_");

    // Template Document
    populateReferenceable(type, (xml == null ? null : xml.get$TypeInstance()));

    // reference
    Iterator extLinks = ForEachStatementTransformer.makeIterator(DocumentsUtilBase.getLinksToDocument(), true);
    // Adds one reference per link property that points at Document, named by the relative name of
    // the entity owning that link.
    if (extLinks != null) {
    while (extLinks.hasNext()) {
      ILinkPropertyInfo extLink = (ILinkPropertyInfo) extLinks.next();

      ReferenceAble_Reference aRef = new ReferenceAble_Reference();
      // The type name written here is what fetchAndUpdate later passes to findOrCreateBean to find
      // the referenced bean.
      aRef.setTypeName((extLink == null ? null : extLink.getOwnersType()) == null ? null : ((extLink == null ? null : extLink.getOwnersType()).getRelativeName()));
      aRef.setPublicID("");
      aRef.setDisplayName("");
      (xml == null ? null : xml.getReference()).add(aRef);
      // Each reference is filled with the fields of the entity that owns the link, in the same
      // four groups as the document.
      populateReferenceable((extLink == null ? null : extLink.getOwnersType_Entity()), (aRef == null ? null : aRef.get$TypeInstance()));

    } /* for each document reference */
    }
    return xml;
    } catch (Throwable th) {
      // The thrown value is passed through as is; the throw keyword only satisfies the method's
      // return-type requirement.
      throw sneakyThrow(th);
    }
  }

  /**
   * Sorts each non-excluded property into exactly one group by testing in order: link, typekey,
   * Boolean-assignable, Date-assignable, then plain property. Typekeys go into the property group,
   * which is where extractReferenceable expects typecode strings.
   */
  static void populateReferenceable(IEntityType type, ReferenceAble xml) {
    // The excluded field names come per entity type from DocumentsUtilBase and are left out of the
    // template entirely.
    Set<String> excludes = DocumentsUtilBase.getExcludeFieldsFromXml(type);
    ITypeInfo typeInfo = (type == null ? null : type.getTypeInfo());
    Iterator props = ForEachStatementTransformer.makeIterator((typeInfo == null ? null : typeInfo.getProperties()), true);
    if (props != null) {
    while (props.hasNext())
    {
      IPropertyInfo prop = (IPropertyInfo) props.next();

      if (! excludes.contains((prop == null ? null : prop.getName()))) {

        if ((prop instanceof ILinkPropertyInfo)) {
          List links = (xml == null ? null : xml.getLink());
          ReferenceAble_Link linkProp = new ReferenceAble_Link();
          // A link entry carries only its name, with empty placeholders for display name and
          // public ID; the public ID is what the import resolves.
          linkProp.setName(((ILinkPropertyInfo) prop).getName());
          linkProp.setDisplayName("");
          linkProp.setPublicID("");
          links.add(linkProp);
        } else if ((prop instanceof ITypekeyPropertyInfo)) {
          List properties = (xml == null ? null : xml.getProperty());
          ReferenceAble_Property descProp = new ReferenceAble_Property();
          descProp.setName(((ITypekeyPropertyInfo) prop).getName());
          // A typekey entry gets an empty string where the typecode will go.
          descProp.setValue("");
          properties.add(descProp);
        } else if (TypeUtil.isNominallyOrStructurallyAssignable((JavaType_Proxy) TypeSystem.get(Boolean.class), (prop == null ? null : prop.getFeatureType()))) {
          List booleans = (xml == null ? null : xml.getBoolean());
          ReferenceAble_Boolean descProp = new ReferenceAble_Boolean();
          descProp.setName((prop == null ? null : prop.getName()));
          descProp.setValue(false);
          booleans.add(descProp);
        } else if (TypeUtil.isNominallyOrStructurallyAssignable((JavaType_Proxy) TypeSystem.get(java.util.Date.class), (prop == null ? null : prop.getFeatureType()))) {
          List dates = (xml == null ? null : xml.getDate());
          ReferenceAble_Date descProp = new ReferenceAble_Date();
          descProp.setName((prop == null ? null : prop.getName()));
          descProp.setValue(new java.util.Date(0L));
          dates.add(descProp);
        } else {
          // Everything not matched above falls into the property group with an empty string value.
          List properties = (xml == null ? null : xml.getProperty());
          ReferenceAble_Property descProp = new ReferenceAble_Property();
          descProp.setName((prop == null ? null : prop.getName()));
          descProp.setValue("");
          properties.add(descProp);
        }

      }

    } /* for property info */
    }

  }

  /** Find the appropriate Document template to use given a templateID hint or a location. They cannot both be null.
   * @param templateId template to look up with the template source plugin
   * @param locale (null for default system locale)
   * @param location used to search for the default template when templateId is null
   * @return the template descriptor
   */
  public static IDocumentTemplateDescriptor fetchDocumentTemplate(String templateId, ILocale locale, Location location) {
    // templateId takes precedence, and location is consulted only when templateId is null; either
    // way a missing template throws instead of returning null.
    IDocumentTemplateDescriptor documentTemplate = null;
    IDocumentTemplateSource templateSource = null;
    if (templateId != null)
    {
      // The template source comes from the registered IDocumentTemplateSource plugin.
      templateSource = Plugins.get(IDocumentTemplateSource.class);

      if (locale == null) {
        // A null locale is replaced by the system default before the lookup.
        locale = LocaleUtil.getDefaultLocale();
      }
      documentTemplate = templateSource.getDocumentTemplate(templateId, locale);
      if (documentTemplate == null)
      {
        // The message names the template ID and the display name of the locale's language.
        throw new DisplayableException(DisplayKey.get("Web.Activity.DocumentTemplate.NotFound", templateId, LocaleUtil.toLanguageType(locale) == null ? null : (LocaleUtil.toLanguageType(locale).getDisplayName())));
      }
    }
    else
    {
      if (location != null)
      {
        DocumentTemplateSearchCriteria criteria = new DocumentTemplateSearchCriteria();
        DocumentTemplateSearchResults[] results = criteria.performSearch(location);
        // Only the first search result is used. A null or empty result array gives a null
        // descriptor, which leads to the exception below.
        documentTemplate = ((results!= null ? results.length : 0) > 0) ? (results == null ? null : results[0]).loadDescriptor() : null;
        if (documentTemplate == null)
        {
          // The message reports the search criteria's language display name.
          throw new DisplayableException(DisplayKey.get("Web.Activity.DefaultDocumentTemplate.NotFound",  (criteria == null ? null : criteria.getLanguage()) == null ? null : ((criteria == null ? null : criteria.getLanguage()).getDisplayName())));
        }
      }
      else
      {
        // Reached only when templateId and location are both null.
        throw new IllegalArgumentException("fetchDocumentTemplate(): templateId and location cannot both be null");
      }
    }
    return documentTemplate;
  }


  public static void downloadFile (WebFile webFile)
  {
    try
    {
      // The file's stream and MIME type are wrapped as document contents and rendered with a
      // download disposition under the file's name.
      DocumentContentsInfo documentContentsInfo =  new DocumentContentsInfo(DocumentContentsInfo.ContentResponseType.DOCUMENT_CONTENTS,
          (webFile == null ? null : webFile.getInputStream()),
          (webFile == null ? null : webFile.getMIMEType()));
      DocumentsUtilBase.renderDocumentContentsWithDownloadDisposition((webFile == null ? null : webFile.getName()), documentContentsInfo);
    } catch (DisplayableException de) {
      // A DisplayableException is rethrown unchanged so its own message reaches the user.
      throw de;
    } catch (Throwable x) {
      // convert all other exception types to DisplayableException
      PLLoggerCategory.DOCUMENT.info("DownloadContent for file='" + (webFile == null ? null : webFile.getName()) + "' caught unexpected exception", x);
      List<Object> params = new ArrayList<Object>();
      // The widget ID of the current action event is the only parameter passed to the error
      // message.
      params.add(WebUtil.getActionEventWidgetId());
      throw new DisplayableException(DisplayKey.get("Document.Download.Error.WidgetFile", params, x));
    }
  }

  // rethrows any exception unchanged without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is not checked at run time, so the original throwable is thrown as is; the
    // RuntimeException return type lets callers write "throw sneakyThrow(th)".
    throw (T) thrown;
  }

};
