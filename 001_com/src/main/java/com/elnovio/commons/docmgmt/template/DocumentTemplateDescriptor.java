/*
 * Builds an in-memory description of a document template from parsed XML and writes it back out as
 * XML. Each attribute is stored as a metadata property under a lowercased key. The ContextObject,
 * DescriptorLocalization and FormFieldGroup children that reach addChild are indexed into
 * name-keyed maps. While the localized name is unresolved, any metadata read first builds the
 * localized name and description. When several distinct texts exist, that step replaces the name
 * or description property with an array of them. Form field display text comes from pairing a
 * field's prefix and suffix with its group's locale-specific DisplayValues. createNode writes the
 * same state back into a DOM element.
 */
package com.elnovio.commons.docmgmt.template;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.CollatableString;
import com.elnovio.commons.metadata.i18n.LocaleFactory;
import com.elnovio.commons.metadata.i18n.LocalizedString;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.xml.parser.ExtraAttributeHandlingConfigHandler;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.logging.Logger;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.util.GWRunnable;

import gw.api.util.LocaleUtil;
import gw.config.CommonServices;
import gw.i18n.DateTimeFormat;
import gw.i18n.ILocale;
import gw.xml.parser2.BaseAbstractNode;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DocumentTemplateDescriptor extends BaseAbstractNode implements ParentNode, ExtraAttributeHandlingConfigHandler.IExtraAttributeHandler {
  public static final Logger _logger = LoggerFactory.getInstance().getLogger(DocumentTemplateDescriptor.class);

  public static final String SCOPE_GOSU = "gosu";
  public static final String SCOPE_UI = "ui";
  public static final String ALL_UI = "all";

  //XML tags defined in the descriptors
  private static String ID = "id"; // Mapped to TEMPLATEID
  public static final String TEMPLATEID = "templateid";
  public static final String NAME = "name";
  public static final String IDENTIFIER = "identifier";
  public static final String SCOPE = "scope";
  public static final String PASSWORD = "password";
  public static final String DESCRIPTION = "description";
  public static final String SECTION = "section";
  public static final String TYPE = "type";
  public static final String MIMETYPE = "mimetype";
  public static final String DOCUMENTPRODUCTIONTYPE = "productiontype";
  public static final String DATEMODIFIED = "datemodified";
  public static final String DATEEFFECTIVE = "dateeffective";
  public static final String DATEEXPIRES = "dateexpires";
  public static final String KEYWORDS = "keywords";
  public static final String REQUIREDPERMISSION = "requiredpermission";
  public static final String SECURITYTYPE = "securitytype"; // Attribute of certain subelements.
  public static final String REQUIREDSYMBOLS = "requiredsymbols"; // Attribute of certain subelements.
  private static String DEFAULTSECURITYTYPE = "defaultsecuritytype"; //obsolete alias for SECURITYTYPE

  /**
   * Keyed by lowercased attribute name and kept in insertion order, so createNode emits attributes
   * in the order they were first set. Values are Strings, Dates, or a String[] once localizeField
   * finds several distinct names or descriptions.
   */
  private Map<String, Object> _metadataProperties = new LinkedHashMap<String, Object>();
  private List<ContextObject> _contextObjects = new ArrayList<ContextObject>();
  /**
   * Insertion-ordered, so getContextObjectNames lists names in the order they were added; addChild
   * also uses it to detect duplicate names.
   */
  private Map<String, ContextObject> _contextObjectsByName = new LinkedHashMap<String, ContextObject>();
  private List<FormFieldGroup> _formFieldGroups = new ArrayList<FormFieldGroup>();
  /**
   * Both field-name maps are filled together by loadFormFieldGroup; if two groups declare the same
   * field name, the later group's entry replaces the earlier one.
   */
  private Map<String, FormFieldGroup> _formFieldGroupsByFieldName = new HashMap<String, FormFieldGroup>();
  private Map<String,FormField> _formFieldNameToFormFieldMap = new HashMap<String,FormField>();

  // localized name/description values
  HashMap<GWLocale, String> _localizedNames = new HashMap<GWLocale, String>();
  /**
   * Holds only locales whose localization carried a description; every key here is also in
   * _localizedNames, because addChild stores the description only after the name was accepted.
   */
  HashMap<GWLocale, String> _localizedDescs = new HashMap<GWLocale, String>();

  // metadata initialized from localized values
  private LocalizedString _name;
  /**
   * A null _name means the localizations have not been resolved yet; getters check it to trigger
   * initializeLocalizations lazily.
   */
  private String _defaultName;
  private LocalizedString _desc;
  private String _defaultDesc;

  public void addChild(Object obj) {
    if (obj instanceof ContextObject) {
      ContextObject ctxObj = (ContextObject) obj;
      String ctxObjName = ctxObj.getName();
      // Map.put returns the previous mapping, so a non-null result means the name was already
      // present and parsing stops with a RuntimeException.
      if (_contextObjectsByName.put(ctxObjName, ctxObj) != null) {
        throw new RuntimeException("In " + getTemplateid() + " ContextObject names must be unique. Name found twice: " + ctxObjName);
      }
      loadContextObject(ctxObj);
    } else if (obj instanceof DescriptorLocalization) {
      DescriptorLocalization dl = (DescriptorLocalization) obj;
      LocaleFactory localeFactory = MetadataDependencies.getLocaleFactory();
      GWLocale locale = localeFactory.getLocaleByCode(dl.getLocale());
      // The locale code must resolve through the configured LocaleFactory; an unknown code is
      // rejected instead of being stored.
      if (locale == null)
        throw new RuntimeException("In DocumentTemplateDescriptor " + getTemplateid() + ": Locale " + dl.getLocale() + " is not configured.");
      // A second localization for the same locale code yields a non-null previous name and is
      // rejected.
      if (_localizedNames.put(locale, dl.getName()) != null)
        throw new RuntimeException("In DocumentTemplateDescriptor " + getTemplateid() + ": Locale " + dl.getLocale() + " is duplicated.");
      if (dl.getDescription() != null)
        _localizedDescs.put(locale, dl.getDescription());
    }
    else if (obj instanceof FormFieldGroup) {
      FormFieldGroup group = (FormFieldGroup) obj;
      _formFieldGroups.add(group);
      loadFormFieldGroup(group);
    }
  }

  public Collection<String> getFormFieldNames(){
    return _formFieldNameToFormFieldMap.keySet();
  }

  /**
   * fieldName must belong to a loaded group, since the looked-up FormField is dereferenced
   * directly.
   */
  public String getFormFieldValueExpression(String fieldName){
    FormField field = _formFieldNameToFormFieldMap.get(fieldName);
    return field.getText();
  }

  public void clearFormFields(){
    _formFieldGroups.clear();
    _formFieldGroupsByFieldName.clear();
    _formFieldNameToFormFieldMap.clear();
  }

  public String getFormFieldDisplayValue(String fieldName, Object value){
    // A null locale makes the three-argument form use the current locale.
    return getFormFieldDisplayValue(fieldName, value, null);
  }

  public String getFormFieldDisplayValue(String fieldName, Object value, ILocale locale){
    ILocale localeToUse = locale;
    FormField field = _formFieldNameToFormFieldMap.get(fieldName);
    FormFieldGroup fieldGroup = _formFieldGroupsByFieldName.get(fieldName);
    // Membership is decided by the group map; for example, a name that no loaded group declares
    // raises IllegalArgumentException before any formatting.
    if (fieldGroup == null)
      throw new IllegalArgumentException("Unrecognized field name: " + fieldName);

    if (localeToUse == null)
      localeToUse = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();

    // The group's DisplayValues for this locale supply the formatting, while the field supplies
    // its own prefix and suffix.
    DisplayValues displayValues = fieldGroup.getDisplayValues(localeToUse);

    return displayValues.getFormFieldDisplayValue(value,
            field.getPrefix(),
            field.getSuffix(),
            localeToUse);
  }

  public List getFormFieldGroups(){
    return _formFieldGroups;
  }
  public void setFormFieldGroups(List<FormFieldGroup> formFieldGroups){
    // The caller's list is adopted itself, not copied. It must not be the list returned by
    // getFormFieldGroups, because clearFormFields empties that very list first.
    clearFormFields();
    _formFieldGroups = formFieldGroups;
    for (FormFieldGroup group : _formFieldGroups) {
      loadFormFieldGroup(group);
    }
  }

  private void loadFormFieldGroup(FormFieldGroup group) {
    List<FormField> fields = group.getFormFields();
    for (FormField field : fields) {
      // Putting by name means the last field with a given name wins in both maps.
      _formFieldNameToFormFieldMap.put(field.getName(), field);
      _formFieldGroupsByFieldName.put(field.getName(), group);
    }
  }

  public void clearContextObjects(){
    _contextObjects.clear();
    _contextObjectsByName.clear();
  }

  public Collection<ContextObject> getContextObjects(){
    return _contextObjects;
  }
  public void setContextObjects(List<ContextObject> contextObjects){
    clearContextObjects();
    _contextObjects = new ArrayList<ContextObject>();
    // Unlike addChild, duplicate names are not rejected here: the later object wins in the name
    // map while both stay in _contextObjects.
    for (ContextObject ctxObj : contextObjects) {
      _contextObjectsByName.put(ctxObj.getName(), ctxObj);
      loadContextObject(ctxObj);
    }
  }

  private void loadContextObject(ContextObject ctxObj) {
    _contextObjects.add(ctxObj);
  }

  public Collection<String> getContextObjectNames(){
    return _contextObjectsByName.keySet();
  }

  public String getTypeForContextObject(String objName) {
    ContextObject ctxObj = _contextObjectsByName.get(objName);
    return ctxObj == null ? null : ctxObj.getType();
  }

  public boolean getContextObjectAllowsNull(String objName) {
    ContextObject ctxObj = _contextObjectsByName.get(objName);
    // An unknown name counts as allowing null.
    return ctxObj == null || ctxObj.isAllownull();
  }

  public String getDisplayNameForContextObject(String objName) {
    ContextObject ctxObj = _contextObjectsByName.get(objName);
    return ctxObj == null ? null : ctxObj.getDisplayname();
  }

  public String getDefaultValueForContextObject(String objName) {
    ContextObject ctxObj = _contextObjectsByName.get(objName);
    return ctxObj == null ? null : ctxObj.getDefaultValue();
  }

  public String getPossibleValuesForContextObject(String objName) {
    ContextObject ctxObj = _contextObjectsByName.get(objName);
    return ctxObj == null ? null : ctxObj.getPossibleObjectValues();
  }

  /** Sets any of our known attributes, and any external ones, as
  * metadata properties. This implements IExtraAttributeHandler.
  */
  public boolean setAttribute(String name, String valueToSet) {
    // Every attribute is accepted and stored, so this returns true for every name.
    setExtendedMetadataProperty(name, valueToSet);
    return true;
  }

  public void setExtendedMetadataProperty(String name, Object value) {
    // Lowercasing makes lookups case-insensitive: "TemplateId" and "templateid" address the same
    // entry.
    _metadataProperties.put(name.toLowerCase(), value);
  }

  public Set<String> getMetadataPropertyNames() {
    return _metadataProperties.keySet();
  }

  public Object getMetadataPropertyValue(String name) {
    // Resolving first means a name or description property may be returned as a String[] of
    // distinct texts instead of the plain value that was set.
    if (_name == null) // ensure name, desc initialized from localized values
      initializeLocalizations();
    return _metadataProperties.get(name.toLowerCase());
  }

  public static boolean propertyIsDate(String name) {
    // Matches case-insensitively, so "DateEffective" counts as a date property.
    return DATEEFFECTIVE.equalsIgnoreCase(name) ||
        DATEEXPIRES.equalsIgnoreCase(name) ||
        DATEMODIFIED.equalsIgnoreCase(name);
  }

  public String convertAttributeName(String originalAttribute) {
    String attributeName = super.convertAttributeName(originalAttribute);
    // The id check is case-sensitive on the converted name, while the obsolete security-type alias
    // is matched ignoring case.
    if (ID.equals(attributeName))
      return TEMPLATEID;
    if (DEFAULTSECURITYTYPE.equalsIgnoreCase(attributeName))
      return SECURITYTYPE;

    return attributeName;
  }

  public String getTemplateid() {
    return (String)getMetadataPropertyValue(TEMPLATEID);
  }

  public void setTemplateid(String id) {
    setAttribute(TEMPLATEID, id);
  }

  public String getName() {
    // Returns the plain default name, never the localized value or the array that may be stored as
    // the name property.
    return _defaultName;
  }

  public void setName(String name) {
    // Clearing _name forces the localizations to be rebuilt on the next read, so the new default
    // takes part.
    _name = null;
    _defaultName = name;
    setAttribute(NAME, name);
  }

  public String getIdentifier() {
    return (String) getMetadataPropertyValue(IDENTIFIER);
  }

  public void setIdentifier(String identifier) {
    setAttribute(IDENTIFIER, identifier);
  }

  public String getScope() {
    return (String) getMetadataPropertyValue(SCOPE);
  }

  public void setScope(String scope) {
    setAttribute(SCOPE, scope);
  }

  public String getPassword() {
    return (String) getMetadataPropertyValue(PASSWORD);
  }

  public void setPassword(String password) {
    setAttribute(PASSWORD, password);
  }

  public String getDescription() {
    return _defaultDesc;
  }

  public void setDescription(String description) {
    _defaultDesc = description;
    // Only _desc is reset here; getDescription(ILocale) checks _desc itself and rebuilds it.
    _desc = null;
    setAttribute(DESCRIPTION, description);
  }

  /**
   * Describes the type of the Template
   */
  public String getType() {
    return (String) getMetadataPropertyValue(TYPE);
  }

  public void setType(String type) {
    setAttribute(TYPE, type);
  }

  public String getMimetype() {
    return (String) getMetadataPropertyValue(MIMETYPE);
  }

  public void setMimetype(String Mimetype) {
    setAttribute(MIMETYPE, Mimetype);
  }

  public String getProductiontype() {
    return (String) getMetadataPropertyValue(DOCUMENTPRODUCTIONTYPE);
  }

  public void setProductiontype(String productiontype) {
    setAttribute(DOCUMENTPRODUCTIONTYPE, productiontype);
  }

  public Date getDatemodified() {
    return (Date)getMetadataPropertyValue(DATEMODIFIED);
  }

  public void setDatemodified(Date datemodified) {
    setExtendedMetadataProperty(DATEMODIFIED, datemodified);
  }

  public Date getDateeffective() {
    return (Date)getMetadataPropertyValue(DATEEFFECTIVE);
  }
  public void setDateeffective(Date dateeffective) {
    setExtendedMetadataProperty(DATEEFFECTIVE, dateeffective);
  }

  public Date getDateexpires() {
    return (Date)getMetadataPropertyValue(DATEEXPIRES);
  }
  public void setDateexpires(Date dateexpires) {
    setExtendedMetadataProperty(DATEEXPIRES, dateexpires);
  }

  public String getKeywords() {
    return (String) getMetadataPropertyValue(KEYWORDS);
  }

  /**
   * For example "claim, auto ,fnol" becomes ["claim", "auto", "fnol"]; a null keyword property
   * yields an empty array.
   */
  public String[] getKeywordArray() { return getStrippedArray(getKeywords()); }

  private String[] getStrippedArray(String value) {
    // StringUtils.split treats adjacent commas as one separator and returns null for null input,
    // hence the empty-array branch.
    String[] result = StringUtils.split(value, ",");
    if (result == null)
      return new String[0];
    for (int i = 0; i < result.length; i++) {
      result[i] = StringUtils.strip(result[i]);
    }
    return result;
  }

  public void setKeywords(String keywords) {
    setAttribute(KEYWORDS, keywords);
  }

  //Security related properties
  public String getRequiredPermission() {
    return (String) getMetadataPropertyValue(REQUIREDPERMISSION);
  }

  public void setRequiredPermission(String requiredPermission) {
    setAttribute(REQUIREDPERMISSION, requiredPermission);

  }

  public String getDefaultSecurityType() {
    /**
     * Accepts either defaultsecuritytype (which is now obsolete) or securitytype.
     */
    return (String) getMetadataPropertyValue(SECURITYTYPE);
  }

  public void setDefaultSecurityType(String defaultSecurityType) {
    setAttribute(SECURITYTYPE, defaultSecurityType);
  }

  /**
   * Writes each metadata property as an attribute under its original spelling. Dates are formatted
   * in the default locale's MEDIUM style, and null values become empty strings. The children
   * follow: localizations, context objects, then form field groups.
   */
  public Node createNode(Document doc) {
    Element element = doc.createElement("DocumentTemplateDescriptor");
    element.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
    element.setAttribute("xsi:noNamespaceSchemaLocation", "document-template.xsd");

    // Resolving before taking the key set ensures any String[] produced by localization is already
    // in place and can be handled below.
    if (_name == null) // ensure name, desc initialized before iterating the properties
      initializeLocalizations();
    Set<String> propNames = getMetadataPropertyNames();
    for (String propName : propNames) {
      String attribName = getOriginalAttributeName(propName);
      Object propValue = getMetadataPropertyValue(propName);
      if (propValue instanceof String[]) {
        // An array of localized texts cannot be written as one attribute, so the plain default
        // name or description is written instead.
        propValue = DESCRIPTION.equals(propName) ? _defaultDesc : _defaultName;
      }
      if (propValue instanceof Date) {
        final Object dateValue = propValue;
        // The one-element array carries the formatted text out of the anonymous runnable, whose
        // local variables must be effectively final.
        final String[] formatted = new String[1];
        try {
          // Running under the default locale makes the current-locale provider inside the runnable
          // report that locale, so output does not depend on the caller's locale.
          LocaleUtil.runAsCurrentLocale(LocaleUtil.getDefaultLocale(), new GWRunnable() {
            public void run() throws Exception {
              GWLocale currentLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();

              Format dateFormat =
                  currentLocale.getOutputDateFormat(
                      DateTimeFormat.MEDIUM, DateTimeFormat.MEDIUM);
              formatted[0] = dateFormat.format(dateValue);
            }
          });
        } catch (Exception e) {
          throw new RuntimeException("Could not format " + dateValue + " as Date", e);
        }
        element.setAttribute(attribName, formatted[0]);
      }
      else if (propValue == null) {
        element.setAttribute(attribName, "");
      }
      else {
        element.setAttribute(attribName, propValue.toString());
      }
    }

    // Localizations come from a HashMap, so their element order is unspecified.
    for (Map.Entry<GWLocale, String> entry : _localizedNames.entrySet()) {
      Element dl = doc.createElement("DescriptorLocalization");
      dl.setAttribute("locale", entry.getKey().getCode());
      dl.setAttribute("name", entry.getValue());

      // A description exists only for locales that also have a name, so iterating the names covers
      // every description.
      String desc = _localizedDescs.get(entry.getKey());
      if (desc != null) {
        dl.setAttribute("description", desc);
      }
      element.appendChild(dl);
    }

    for (ContextObject contextObject : _contextObjects) {
      Node objNode = contextObject.createNode(doc);
      element.appendChild(objNode);
    }
    for (Iterator groupIterator = _formFieldGroups.iterator(); groupIterator.hasNext();) {
      FormFieldGroup formFieldGroup = (FormFieldGroup) groupIterator.next();
      Node groupNode = formFieldGroup.createNode(doc);
      element.appendChild(groupNode);
    }
    return element;
  }

  public String getAttributeName(String originalName) {
    return getAttributeNameStatic(originalName);
  }

  // Static form of getAttributeName, usable from a static context.
  //
  public static String getAttributeNameStatic(String originalName) {
    // Applies the same id and security-type aliases as convertAttributeName, through the base
    // class's static conversion.
    String name = convertAttributeNameStatic(originalName);

    if (ID.equals(name))
      return TEMPLATEID;
    if (DEFAULTSECURITYTYPE.equalsIgnoreCase(name))
      return SECURITYTYPE;

    return name;
  }

  protected Object convertValue(String attributeName, final String value, Class targetClass) {
    // The test holds for Date and for any supertype of Date, Object included, so those targets are
    // parsed as dates too.
    if (targetClass.isAssignableFrom(Date.class)) {
      // Parse dates using the default locale instead of
      // whatever the current locale is.
      final Date[] rtn = new Date[1];
      try {
        LocaleUtil.runAsCurrentLocale(LocaleUtil.getDefaultLocale(), new GWRunnable() {
          public void run() throws Exception {
            // Parsing inside runAsCurrentLocale makes text such as dates in the default locale's
            // format parse the same way whatever locale the caller has.
            rtn[0] = CommonServices.getCoercionManager().parseDateTime(value);
          }
        });
        return rtn[0];
      } catch (Exception e) {
        throw new RuntimeException("Could not pase " + value + " as Date", e);
      }
    }
    else {
      return super.convertValue(attributeName, value, targetClass);
    }
  }

  public void registerOriginalAttributeName(String name, String originalName) {
    // Records the spelling seen in the XML for a lowercased name, which createNode later reads
    // back through getOriginalAttributeName.
    _originalAttributeNames.put(name, originalName);
  }

  /**
   * Get the localized value of the name element for template descriptors with
   * localized name elements.  If no localization is possible then the default
   * name element is returned.
   */
  public String getName(ILocale locale) {
    if (locale == null)
      return getName();

    if (_name == null) {
      initializeLocalizations();
    }
    // LocalizedString picks the value for the requested locale; per the comment above, it falls
    // back to the default name.
    return (_name.get(locale)).getValue();
  }

  /**
   * Get the localized value of the description element for template descriptors with
   * localized description elements.  If no localization is possible, then the default
   * description element is returned.
   */
  public String getDescription(ILocale locale) {
    if (locale == null)
      return getDescription();

    // Both are checked because setDescription clears only _desc, leaving _name set.
    if (_name == null || _desc == null) {
      initializeLocalizations();
    }

    return (_desc.get(locale)).getValue();
  }

  public String getDisplayNameForContextObject(String objName, ILocale locale) {
    ContextObject ctxObj = _contextObjectsByName.get(objName);
    return ctxObj == null ? null : ctxObj.getDisplayname(locale);
  }

  private void initializeLocalizations() {
    // Both fields are rebuilt together, so a call caused by a name change also refreshes the
    // description.
    _name = localizeField(NAME, _localizedNames, _defaultName);
    _desc = localizeField(DESCRIPTION, _localizedDescs, _defaultDesc);
  }

  private LocalizedString localizeField(String attribName, HashMap<GWLocale, String> map,
                                        String defaultValue)
  {
    LocalizedString field = new LocalizedString(map, defaultValue);
    String[] value = uniqueStrings(field.values(), defaultValue);
    // For example, a default "Letter" plus a localized "Lettre" gives two distinct texts, so the
    // property becomes that array. A single distinct text leaves the property as setName or
    // setDescription stored it.
    if (value.length > 1) {
      setExtendedMetadataProperty(attribName, value);
    }
    return field;
  }

  private String[] uniqueStrings(Collection<CollatableString> collationKeys, String defaultName) {
    // A HashSet drops repeated texts, so the array order is unspecified; a null default is
    // skipped.
    Set<String> rtn = new HashSet<String>();

    if (defaultName != null) {
      rtn.add(defaultName);
    }
      
    for (CollatableString key : collationKeys) {
      rtn.add(key.getValue());
    }
    return rtn.toArray(new String[rtn.size()]);
  }
}
