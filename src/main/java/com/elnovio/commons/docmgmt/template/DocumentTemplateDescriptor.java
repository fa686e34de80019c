/*
 * Holds a document template descriptor read from XML and writes it back out as a DOM element.
 * Attributes go into one lowercase-keyed metadata map, while child nodes arrive through addChild
 * as context objects, per-language localizations or form field groups. Each child kind is indexed
 * by name so the lookup methods can resolve it. Localized names and descriptions are built lazily
 * into LocalizedString objects on the first metadata or localized read. When those strings differ
 * by language, the metadata entry becomes a String array, which createNode turns back into the
 * default text.
 */
package com.elnovio.commons.docmgmt.template;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.CollatableString;
import com.elnovio.commons.metadata.i18n.LocaleFactory;
import com.elnovio.commons.metadata.i18n.LocalizedString;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.xml.parser.ExtraAttributeHandlingConfigHandler;
import com.elnovio.commons.xml.parser.ParentNode;

import gw.api.util.LocaleUtil;
import gw.config.CommonServices;
import gw.i18n.DateTimeFormat;
import gw.i18n.ILocale;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuProgram;
import gw.pl.util.GWRunnable;
import gw.plugin.document.impl.DocumentTemplateUtil;
import gw.xml.parser2.BaseAbstractNode;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Receives parser callbacks as a parent node and as a handler for extra attributes, so any
 * attribute without a named setter still lands in the metadata map.
 */
public class DocumentTemplateDescriptor extends BaseAbstractNode implements ParentNode, ExtraAttributeHandlingConfigHandler.IExtraAttributeHandler {
  /**
   * Attribute names that are renamed on the way in: "id" becomes "templateid", and
   * "defaultsecuritytype" in any letter case becomes "securitytype".
   */
  private static String ID                     = "id";
  private static String DEFAULTSECURITYTYPE    = "defaultsecuritytype";
  private static String SECURITYTYPE           = "securitytype";

  /**
   * Insertion-ordered so createNode writes attributes in the order they were set; every key is
   * lowercase.
   */
  private Map<String, Object> _metadataProperties = new LinkedHashMap<String, Object>();
  private List<ContextObject> _contextObjects = new ArrayList<ContextObject>();
  /**
   * Insertion-ordered name index kept alongside _contextObjects; addChild uses it to reject
   * duplicate names.
   */
  private Map<String, ContextObject> _contextObjectsByName = new LinkedHashMap<String, ContextObject>();
  private List<FormFieldGroup> _formFieldGroups = new ArrayList<FormFieldGroup>();
  /**
   * Maps each field name to the group that declared it; if two groups declare the same field name,
   * the group loaded later wins.
   */
  private Map<String, FormFieldGroup> _formFieldGroupsByFieldName = new HashMap<String, FormFieldGroup>();
  private Map<String, FormField> _formFieldNameToFormFieldMap = new HashMap<String, FormField>();
  /**
   * Per-language names and descriptions from DescriptorLocalization children; the description map
   * only has entries for languages whose localization gave one.
   */
  HashMap<GWLanguage, String>  _localizedNames = new HashMap();
  HashMap<GWLanguage, String> _localizedDescs = new HashMap();

  @Override
  public void addChild(Object obj)
  {
    // Child kinds other than the three handled here are ignored without error.
    if (obj instanceof ContextObject) {
      ContextObject ctxObj = (ContextObject) obj;
      String ctxObjName = ctxObj.getName();
      // Map.put returns the previous mapping, so a non-null result means the name was already
      // present; the new object has already replaced it in the index when the exception is thrown.
      if (_contextObjectsByName.put(ctxObjName, ctxObj) != null) {
        throw new RuntimeException("In " + getTemplateid() + " ContextObject names must be unique. Name found twice: " + ctxObjName);
      }
      loadContextObject(ctxObj);
    } else if( obj instanceof DescriptorLocalization) {
      DescriptorLocalization dl = (DescriptorLocalization) obj;
      LocaleFactory localeFactory = MetadataDependencies.getLocaleFactory();
      // The language code must resolve to a configured language, otherwise loading fails rather
      // than silently dropping the localization.
      GWLanguage locale = localeFactory.getLanguageByCode(dl.getLanguage());
      if (locale == null) {
        throw new RuntimeException("In DocumentTemplateDescriptor " + getTemplateid() + ": Locale " +
                dl.getLanguage() + " is not configured.");
      }
      // A second localization for the same language is rejected; the duplicate name has already
      // overwritten the first in the map by the time the exception is thrown.
      if (_localizedNames.put(locale, dl.getName()) != null) {
        throw new RuntimeException("In DocumentTemplateDescriptor " + getTemplateid() + ": Locale " +
                dl.getLanguage() + " is duplicated.");
      }
      if (dl.getDescription() != null) {
        _localizedDescs.put(locale, dl.getDescription());
      }

    } else if (obj instanceof FormFieldGroup) {
      FormFieldGroup group = (FormFieldGroup) obj;
      _formFieldGroups.add(group);
      loadFormFieldGroup(group);
    }
  }

  public Collection<String> getFormFieldNames()
  {
    return _formFieldNameToFormFieldMap.keySet();
  }

  public String getFormFieldValueExpression(String fieldName)
  {
    // The name is expected to come from getFormFieldNames; the lookup result is dereferenced
    // without a check.
    FormField field = _formFieldNameToFormFieldMap.get(fieldName);
    return field.getText();
  }

  public IGosuProgram getFormFieldCompiledExpression(ISymbolTable symTable, String fieldName)
  {
    FormField field = _formFieldNameToFormFieldMap.get(fieldName);
    return field.getCompiledExpr(symTable);
  }

  public Map<String, FormField> getFormFields() {
    return _formFieldNameToFormFieldMap;
  }

  /**
   * Only the form field state is reset; context objects and metadata are untouched.
   */
  public void clearFormFields()
  {
    // Clear the old data
    _formFieldGroups.clear();
    _formFieldGroupsByFieldName.clear();
    _formFieldNameToFormFieldMap.clear();
  }

  public String getFormFieldDisplayValue(String fieldName, Object value)
  {
    return getFormFieldDisplayValue(fieldName, value, null);
  }

  public String getFormFieldDisplayValue(String fieldName, Object value, ILocale locale)
  {
    ILocale localeToUse = locale;

    // The group lookup is the one validated, since both maps are filled together in
    // loadFormFieldGroup.
    FormField field = _formFieldNameToFormFieldMap.get(fieldName);
    FormFieldGroup fieldGroup = _formFieldGroupsByFieldName.get(fieldName);

    if (fieldGroup == null) {
      throw new IllegalArgumentException("Unrecognized field name: " + fieldName);
    }
    // A null locale falls back to the current locale, so the one-locale overload formats for
    // whoever is running the request.
    if (localeToUse == null) {
      localeToUse = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    }

    // The group supplies locale-specific display values, and the field adds its own prefix and
    // suffix around the formatted value.
    DisplayValues displayValues = fieldGroup.getDisplayValues(localeToUse);
    return displayValues.getFormFieldDisplayValue(value, field.getPrefix(), field.getSuffix(), localeToUse);
  }

  public List getFormFieldGroups() {
    return _formFieldGroups;
  }

  /**
   * The caller's list is kept as the live backing list, so later changes to it show up in
   * getFormFieldGroups and createNode but not in the name indexes.
   */
  public void setFormFieldGroups(List<FormFieldGroup> formFieldGroups) {
    clearFormFields();

    // Save off the data
    _formFieldGroups = formFieldGroups;
    for (FormFieldGroup group : _formFieldGroups) {
      loadFormFieldGroup(group);
    }
  }

  private void loadFormFieldGroup(FormFieldGroup group) {
    List<FormField> fields = group.getFormFields();
    for (FormField field : fields) {
      _formFieldNameToFormFieldMap.put(field.getName(), field);
      _formFieldGroupsByFieldName.put(field.getName(), group);
    }
  }

  public void clearContextObjects()
  {
    // Clear the old data
    _contextObjects.clear();
    _contextObjectsByName.clear();
  }

  public Collection<ContextObject> getContextObjects()
  {
    return _contextObjects;
  }

  /**
   * As with setFormFieldGroups, the given list becomes the backing list; unlike addChild, names
   * are indexed without a uniqueness check, so a repeated name keeps the last object.
   */
  public void setContextObjects(List<ContextObject> contextObjects)
  {
    clearContextObjects();

    // Save off the data
    _contextObjects = contextObjects;
    for (ContextObject ctxObj : contextObjects) {
      _contextObjectsByName.put(ctxObj.getName(), ctxObj);
    }
  }

  private void loadContextObject(ContextObject ctxObj)
  {
    _contextObjects.add(ctxObj);
  }

  public Collection<String> getContextObjectNames()
  {
    return _contextObjectsByName.keySet();
  }

  public String getTypeForContextObject(String objName)
  {
    ContextObject ctxObj = _contextObjectsByName.get(objName);
    return ctxObj == null ? null : ctxObj.getType();
  }

  public IType getITypeForContextObject(String objName)
  {
    ContextObject ctxObj = _contextObjectsByName.get(objName);
    return ctxObj == null ? null : ctxObj.getIType();
  }

  /**
   * An unknown name answers true, so callers treat an undeclared context object as optional.
   */
  public boolean getContextObjectAllowsNull(String objName)
  {
    ContextObject ctxObj = _contextObjectsByName.get(objName);
    return ctxObj == null || ctxObj.isAllownull();
  }

  public String getDisplayNameForContextObject(String objName)
  {
    ContextObject ctxObj = _contextObjectsByName.get(objName);
    return ctxObj == null ? null : ctxObj.getDisplayname();
  }

  public String getDefaultValueForContextObject(String objName)
  {
    ContextObject ctxObj = _contextObjectsByName.get(objName);
    return ctxObj == null ? null : ctxObj.getDefaultValue();
  }

  public IGosuProgram getCompiledDefaultValueForContextObject(ISymbolTable symTable, String objName)
  {
    ContextObject ctxObj = _contextObjectsByName.get(objName);
    return ctxObj == null ? null : ctxObj.getCompiledDefaultValue(symTable);
  }

  public String getPossibleValuesForContextObject(String objName)
  {
    ContextObject ctxObj = _contextObjectsByName.get(objName);
    return ctxObj == null ? null : ctxObj.getPossibleObjectValues();
  }

  public IGosuProgram getCompiledPossibleValuesForContextObject(ISymbolTable symTable, String objName)
  {
    ContextObject ctxObj = _contextObjectsByName.get(objName);
    return ctxObj == null ? null : ctxObj.getCompiledPossibleObjectValues(symTable);
  }

  //  Every attribute is stored in the _metadataProperties map
  @Override
  public boolean setAttribute(String name, String valueToSet) {
    setExtendedMetadataProperty(name, valueToSet);
    return true;
  }

  /**
   * Lowercasing the key makes every getter case-insensitive, for example "DateModified" and
   * "datemodified" share one entry.
   */
  public void setExtendedMetadataProperty(String name, Object value) {
    _metadataProperties.put(name.toLowerCase(), value); // keys are stored lowercase
  }

  public Set<String> getMetadataPropertyNames() {
    return _metadataProperties.keySet();
  }

  /**
   * Reading any property first builds the localized name and description if needed, which may
   * replace the "name" and "description" entries with String arrays; the rebuild check looks only
   * at _name.
   */
  public Object getMetadataPropertyValue(String name) {
    if (_name == null) {
      initializeLocalizations();
    }
    return _metadataProperties.get(name.toLowerCase());
  }

  /**
   * Names the three properties that hold Date values; matching ignores letter case.
   */
  public static boolean propertyIsDate(String name) {
    return "dateeffective".equalsIgnoreCase(name) ||
            "dateexpires".equalsIgnoreCase(name) ||
            "datemodified".equalsIgnoreCase(name);
  }

  @Override
  public String convertAttributeName(String originalAttribute)  {
    // Both renames keep the stored keys aligned with the getters below, which read "templateid"
    // and "securitytype".
    String attributeName =  super.convertAttributeName(originalAttribute);
    if (ID.equals(attributeName)) {
      return "templateid";
    } else if (DEFAULTSECURITYTYPE.equalsIgnoreCase(attributeName)) {
      return SECURITYTYPE;
    }
    return attributeName;
  }

  public String getTemplateid() {
    return (String) getMetadataPropertyValue("templateid");
  }

  public void setTemplateid(String id) {
    setAttribute("templateid", id);
  }

  private String _defaultName;
  public String getName() {
    return _defaultName; // the default, non-localized name
  }
  private LocalizedString _name;
  /**
   * Clearing _name forces the localized name to be rebuilt from the new default on the next read.
   */
  public void setName(String name) {
    _name = null;
    _defaultName = name;
    setAttribute("name", name);
  }

  public String getIdentifier() {
    return (String) getMetadataPropertyValue("identifier");
  }

  public void setIdentifier(String identifier) {
    setAttribute("identifier", identifier);
  }

  public String getScope() {
    return (String) getMetadataPropertyValue("scope");
  }

  public void setScope(String scope) {
    setAttribute("scope", scope);
  }

  public String getPassword() {
    return (String) getMetadataPropertyValue("password");
  }

  public void setPassword(String password) {
    setAttribute("password", password);
  }

  private String _defaultDesc;
  private LocalizedString _desc;

  public String getDescription() {
    return _defaultDesc;
  }
  public void setDescription(String description) {
    _defaultDesc = description;
    _desc = null;
    setAttribute("description", description);
  }

  public String getType() {
    return (String) getMetadataPropertyValue("type");
  }

  public void setType(String type) {
    setAttribute("type", type);
  }

  public String getMimetype() {
    return (String) getMetadataPropertyValue("mime-type");
  }

  public void setMimetype(String Mimetype) {
    setAttribute("mime-type", Mimetype);
  }

  public String getProductiontype() {
    return (String) getMetadataPropertyValue("production-type");
  }

  public void setProductiontype(String productiontype) {
    setAttribute("production-type", productiontype);
  }

  public Date getDatemodified() {
    return (Date) getMetadataPropertyValue("datemodified");
  }

  public void setDatemodified(Date datemodified) {
    setExtendedMetadataProperty("datemodified", datemodified);
  }

  public Date getDateeffective() {
    return (Date) getMetadataPropertyValue("dateeffective");
  }

  public void setDateeffective(Date dateeffective) {
    setExtendedMetadataProperty("dateeffective", dateeffective);
  }

  public Date getDateexpires() {
    return (Date) getMetadataPropertyValue("dateexpires");
  }

  public void setDateexpires(Date dateexpires) {
    setExtendedMetadataProperty("dateexpires", dateexpires);
  }

  /**
   * A validation failure is only logged with the template id; the value is stored either way.
   */
  public void setRequiredsymbols(String requiredSymbols) {
    try
    {
      DocumentTemplateUtil.validateRequiredSymbols(requiredSymbols);
    }
    catch (Throwable e)
    {
      getLogger().error("On " + getTemplateid() + ":" + e.getMessage());
    }
    setExtendedMetadataProperty("requiredsymbols", requiredSymbols);
  }

  public String getKeywords() {
    return (String) getMetadataPropertyValue("keywords");
  }

    /**
     *
     * @return the keywords split on commas, each stripped of surrounding whitespace
     */
    public String[] getKeywordArray() {
        return getStrippedArray(getKeywords());
    }

    /**
     * StringUtils.split treats runs of commas as one separator and returns null for null input, so
     * " a, b ,,c" becomes ["a","b","c"] and a missing value becomes an empty array.
     */
    private String[] getStrippedArray(String value) {
        String[] result = StringUtils.split(value, ",");
        if (result == null) {
            return new String[0];
        }
        for (int i=0; i < result.length; i++) {
            result[i]=StringUtils.strip(result[i]);
        }
        return result;
  }

  public void setKeywords(String keywords) {
    setAttribute("keywords", keywords);
  }

  public String getRequiredPermission() {
    return (String) getMetadataPropertyValue("requiredpermission");
  }

  public void setRequiredPermission(String requiredPermission) {
    setAttribute("requiredpermission", requiredPermission);
  }

  public String getDefaultSecurityType() {
    return (String) getMetadataPropertyValue(SECURITYTYPE);
  }

  public void setDefaultSecurityType(String defaultSecurityType) {
    setAttribute(SECURITYTYPE, defaultSecurityType);
  }

  //  Writes the metadata properties as attributes, followed by localizations, context objects and form field groups
  public Node createNode(Document doc) {
    Element element = doc.createElement("DocumentTemplateDescriptor");
    element.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
    element.setAttribute("xsi:noNamespaceSchemaLocation", "document-template.xsd");

    // Building the localizations first settles whether "name" and "description" hold arrays before
    // the loop reads them.
    if (_name == null) { // ensure name, desc initialized before iterating the properties
      initializeLocalizations();
    }
    Set<String> propNames = getMetadataPropertyNames();
    for (String propName : propNames) {
      // Keys are stored lowercase, so the written attribute name comes from the inherited map of
      // original names filled by registerOriginalAttributeName.
      String attribName = getOriginalAttributeName(propName);
      Object propValue = getMetadataPropertyValue(propName);
      // A String array only arises from localizeField for "name" or "description", so any other
      // key falls back to the default name.
      if (propValue instanceof String[]) {
        propValue = "description".equals(propName) ? _defaultDesc : _defaultName;
      }
      // Dates are written in the default locale's medium date-time format, as convertValue parses
      // them, and a null value becomes an empty attribute.
      if (propValue instanceof Date) {
        final Object dateValue = propValue;
        // A one-element array lets the anonymous runnable hand its result back, since it cannot
        // assign a local variable.
        final String[] formatted = new String[1];
        try {
          // Inside runAsCurrentLocale the current-locale provider returns the default locale, so
          // output does not depend on the caller's locale.
          LocaleUtil.runAsCurrentLocale(LocaleUtil.getDefaultLocale(), new GWRunnable() {
            @Override
            public void run() throws Exception {
              GWLocale currentLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
              Format dateFormat = currentLocale.getOutputDateFormat(
                      DateTimeFormat.MEDIUM, DateTimeFormat.MEDIUM);
              formatted[0] = dateFormat.format(dateValue);
            }
          });
        } catch (Exception e) {
          throw new RuntimeException("Could not format " + dateValue + " as Date", e);
        }
        element.setAttribute(attribName, formatted[0]);
      } else if (propValue == null) {
        element.setAttribute(attribName, "");
      } else {
        element.setAttribute(attribName, propValue.toString());
      }
    }
    // HashMap iteration gives no fixed order, so localization elements may be written in a
    // different order from the one they were read in.
    for (Map.Entry<GWLanguage, String> entry : _localizedNames.entrySet()) {
      Element dl = doc.createElement("DescriptorLocalization");
      dl.setAttribute("language", entry.getKey().getCode());
      dl.setAttribute("name", entry.getValue());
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
    // The list is walked as raw objects and cast, since setFormFieldGroups may have replaced it
    // with any caller-supplied list.
    for (Object _formFieldGroup : _formFieldGroups) {
      FormFieldGroup formFieldGroup = (FormFieldGroup) _formFieldGroup;
      Node groupNode = formFieldGroup.createNode(doc);
      element.appendChild(groupNode);
    }
    return element;
  }

  public String getAttributeName(String originalName) {
    return getAttributeNameStatic(originalName);
  }

  /**
   * Gives the same renaming as convertAttributeName without an instance, for callers that map
   * names before a descriptor exists.
   */
  public static String getAttributeNameStatic(String originalName) {
    String name = convertAttributeNameStatic(originalName);
    if (ID.equals(name)) {
      return "templateid";
    } else if (DEFAULTSECURITYTYPE.equalsIgnoreCase(name)) {
      return SECURITYTYPE;
    }
    return name;
  }

    @Override
    protected Object convertValue(final String attributeName, final String value, final Class targetClass) {
        // The Date branch is chosen when the target type is Date or a supertype of it; all other
        // types use the base conversion.
        if (targetClass.isAssignableFrom(java.util.Date.class)) {
            final Date[] rtn = new Date[1];
            try {
                // Parsing runs under the default locale, matching how createNode formats dates, so
                // a written descriptor reads back the same dates.
                LocaleUtil.runAsCurrentLocale(
                    LocaleUtil.getDefaultLocale(),
                    new GWRunnable(){
                        @Override
                        public void run() throws Exception{
                            rtn[0] = CommonServices.getCoercionManager().parseDateTime(value);
                        }
                    }
                );
                return(rtn[0]);
            } catch (Exception e){
                throw(new RuntimeException("Could not pase " + value + " as Date",e));
            }
        }
        else {
            return super.convertValue(attributeName, value, targetClass);
        }
    }

  public void registerOriginalAttributeName(String name, String originalName) {
    _originalAttributeNames.put(name, originalName);
  }

  /**
   * A null locale returns the default, non-localized name without building the localizations.
   */
  public String getName(ILocale locale){
    if(locale == null){
      return getName();
    }
    if (_name == null) {
      initializeLocalizations();
    }
    // The result is whatever LocalizedString resolves for the given locale from the per-language
    // map and the default.
    return _name.get(locale).getValue();
  }
  public String getDescription(ILocale locale){
    if(locale == null){
      return getDescription();
    }
    // Unlike getMetadataPropertyValue, this checks _desc, so a description reset by setDescription
    // is rebuilt here.
    if (_desc == null) {
      initializeLocalizations();
    }
    return _desc.get(locale).getValue();
  }

  public String getDisplayNameForContextObject(String objName, ILocale locale)
  {
    ContextObject ctxObj = _contextObjectsByName.get(objName);
    return ctxObj == null ? null : ctxObj.getDisplayname(locale);
  }

  /**
   * Both fields are rebuilt together, so a call made for one also refreshes the other and may
   * rewrite both metadata entries.
   */
  private void initializeLocalizations() {
    _name = localizeField("name", _localizedNames, _defaultName);
    _desc = localizeField("description", _localizedDescs, _defaultDesc);
  }

  private LocalizedString localizeField(String attribName, HashMap<GWLanguage, String> map, String defaultValue) {
    LocalizedString field = new LocalizedString( map, defaultValue);
    String[] value = uniqueStrings(field.values(), defaultValue);
    // Only when the default and the localized values hold more than one distinct string is the
    // property replaced by the array; a default "Letter" with French "Lettre" gives two strings,
    // while matching texts leave the property as is.
    if (value.length > 1) {
      setExtendedMetadataProperty(attribName, value);
    }
    return field;
  }

  /**
   * Collects the distinct texts from the default and each localized value; a null default is
   * skipped, and the HashSet gives the array no fixed order.
   */
  private String[] uniqueStrings(Collection<CollatableString> collationKeys, String defaultName) {
    Set<String> rtn = new HashSet();
    if (defaultName != null) {
      rtn.add(defaultName);
    }
    for (CollatableString key : collationKeys) {
      rtn.add(key.getValue());
    }
    return rtn.toArray(new String[rtn.size()]);
  }
}
