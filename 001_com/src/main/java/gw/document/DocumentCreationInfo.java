/*
 * Holds the state of creating one document in the UI: the document entity, an uploaded or
 * generated file, the chosen template, and the values the user gives for the template's context
 * objects. Choosing a template copies the template's metadata onto the document. It then clears
 * everything derived from an earlier template, so a template is picked first and the script,
 * contents, file and context values are filled in afterwards. Context values live in a map that
 * moves any entity bean into the document's bundle. A producer passed to the constructor can fill
 * a global map whose entries are restored into that map on each reset.
 */
package gw.document;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type.predicate.InternalFieldPropertyPredicate;
import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.domain.document.DocumentTemplateSearchResultsBase;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.request.DocumentUploadWebFile;
import com.elnovio.pl.web.document.DocumentWebFileInfo;
import com.elnovio.pl.web.document.StreamWebFile;

import gw.api.web.WebFile;
import gw.datatype.DataTypes;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IPropertyInfo;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@PublishInGosu
public class DocumentCreationInfo implements DocumentWebFileInfo {
  private DocumentBase _document;
  private WebFile _file;
  /**
   * Raw name of the file last given to setFile, used to tell whether the document name still comes
   * from that file.
   */
  private String _oldFileName;
  private DocumentTemplateSearchResultsBase _documentTemplateSearchResults;
  private IDocumentTemplateDescriptor _documentTemplateDescriptor;
  private String _documentCreationScript;
  /**
   * Cleared whenever setDocumentCreationScript assigns a script and on each reset; only
   * setDocumentCreationScriptRun sets it true.
   */
  private boolean _documentCreationScriptRun;
  private boolean _commitRequested;
  private String _documentCreationContents;
  private String _documentCreationFileExt;
  private String _documentFilePath;

  /**
   * Default value per context object name, as given to setDefaultContextObjectValue; cleared on
   * each template change.
   */
  private HashMap<String, Object> _defaultValueMap = new HashMap<String, Object>();
  /**
   * Holds an Object[] per context object name; the getter casts on read, and the setter only
   * accepts arrays.
   */
  private HashMap<String, Object> _possibleValuesMap = new HashMap<String, Object>();
  /**
   * Filled by the GlobalContextProducer and copied into the context value map on every reset. The
   * context value map starts empty, so these entries cannot be read through getContextObjectValue
   * until a template has been set.
   */
  private HashMap<String, Object> _globalValuesMap = new HashMap<String, Object>();

  @Scriptable(ScriptabilityModifier.ALL)
  public DocumentCreationInfo (DocumentBase document) {
    this(document, null);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public DocumentCreationInfo (DocumentBase document, GlobalContextProducer producer) {
    _document = document;
    if (_document != null) {
      _document.setDocumentWebFileInfo (this);
    }
    if (producer != null) {
      producer.setCotext (_globalValuesMap);
    }
  }

  /**
   * Callback that fills the global context values; it is called only from the constructor, once.
   */
  public interface GlobalContextProducer{
    void setCotext(Map<String, Object> globalValues);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getDocumentFilePath() {
    return _documentFilePath;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setDocumentFilePath(String documentFilePath) {
    _documentFilePath = documentFilePath;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public DocumentBase getDocument() {
    return _document;
  }

  @Override
  @Scriptable(ScriptabilityModifier.UI)
  public WebFile getFile() {
    return _file;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setFile(WebFile file) {
    _file = file;
    // The document name follows the file name unless the user has changed it. Example: uploading
    // "docs/a.txt" to an unnamed document names it "a"; uploading "b.pdf" next renames it "b",
    // since "a" matches the trimmed old file name, but a name edited to "Letter" is kept. A null
    // file, as passed by resetCreationInfo, only clears the stored file and leaves the document
    // and old name alone.
    if (_document != null && file != null) {
      String fileName = _file.getName();
      if (StringUtils.isEmpty(_document.getName()) || _document.getName().equals(getTrimmedFileName(_oldFileName))) {
        _document.setName(getTrimmedFileName(fileName));
      }
      _document.setMimeType(_file.getMIMEType());
      _document.setDMS(Boolean.TRUE);

      // Remember the name of an uploaded document file
      if (file instanceof DocumentUploadWebFile) {
        this.setDocumentFilePath(file.getName());
      }
      // Stored after the name check so that the next call compares against this file's name.
      _oldFileName=file.getName();
    }
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setFile(String name, String mimeType, InputStream inputStream) {
    setFile (new StreamWebFile(name, mimeType, inputStream));
  }

  /**
   * Reduces a path to a bare name that fits the document's name column; null or empty input gives
   * "". Example: "C:\docs\report.final.pdf" is cut after the last backslash and loses only its
   * last extension, giving "report.final", which is then shortened to the column length. Forward
   * slashes are cut first, then backslashes.
   */
  private String getTrimmedFileName(String docName) {
    if (StringUtils.isEmpty(docName)) {
      return "";
    }
    String trimmed = docName;
    if (trimmed.indexOf('/') > -1) {
      trimmed = trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }
    if (trimmed.indexOf('\\') > -1) {
      trimmed = trimmed.substring(trimmed.lastIndexOf('\\') + 1);
    }
    int extensionIndex = trimmed.lastIndexOf('.');
    if (extensionIndex > -1) {
      trimmed = trimmed.substring(0, extensionIndex);
    }
    // The length limit comes from the constrained data type of the document's name property.
    int nameLength = DataTypes.get(DocumentBase.NAME_PROP.get()).asConstrainedDataType()
            .getLength(null, DocumentBase.NAME_PROP.get());
    if (trimmed.length() > nameLength) {
      trimmed = trimmed.substring(0, nameLength);
    }
    return trimmed;
  }

  @Scriptable(ScriptabilityModifier.UI)
  @Deprecated
  public DocumentTemplateSearchResultsBase getDocumentTemplateSearchResults () {
    return _documentTemplateSearchResults;
  }

  @Scriptable(ScriptabilityModifier.UI)
  @Deprecated
  public void setDocumentTemplateSearchResults (DocumentTemplateSearchResultsBase documentTemplateSearchResults) {
    _documentTemplateSearchResults = documentTemplateSearchResults;
    // Resolves the template through the configured template source plugin, using the result's ID
    // and locale. A PluginException becomes a user-facing error, and the descriptor setter then
    // copies metadata and resets creation state.
    try {
      IDocumentTemplateSource templateSource = PLDependencies.getPluginConfig().getPlugin(IDocumentTemplateSource.class);
      setDocumentTemplateDescriptor (templateSource.getDocumentTemplate(documentTemplateSearchResults.getTemplateID(),
                                     documentTemplateSearchResults.getLocale()));
    } catch (PluginException pe) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Document_Template_Plugin_Exception);
    }
  }

  @Scriptable(ScriptabilityModifier.UI)
  @Deprecated
  public void setDocumentTemplateSearchResults (IDocumentTemplateSource docTemplateSource,
                                                IDocumentTemplateDescriptor documentTemplate)
  {
    // Builds a search result in a new bundle holding only the template's name and ID. It then
    // delegates to the overload below, so the given source, not the configured plugin, resolves
    // the template.
    DocumentTemplateSearchResultsBase fakeSearchResults = DocumentTemplateSearchResultsBase.TYPE.newInstance(new EntityBundleImpl());
    fakeSearchResults.setName(documentTemplate.getName(null));
    fakeSearchResults.setTemplateID(documentTemplate.getTemplateId());
    setDocumentTemplateSearchResults (docTemplateSource, fakeSearchResults);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  @Deprecated
  public void setDocumentTemplateSearchResults (IDocumentTemplateSource docTemplateSource,
                                                        DocumentTemplateSearchResultsBase documentTemplateSearchResults)
  {
    // Unlike the single-argument overload, this one wraps nothing, so any exception from the given
    // source propagates unchanged.
    _documentTemplateSearchResults = documentTemplateSearchResults;
    setDocumentTemplateDescriptor(docTemplateSource.getDocumentTemplate(documentTemplateSearchResults.getTemplateID(),
                                                                documentTemplateSearchResults.getLocale()));
  }

  @Scriptable(ScriptabilityModifier.UI)
  public IDocumentTemplateDescriptor getDocumentTemplateDescriptor () {
    return _documentTemplateDescriptor;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setDocumentTemplateDescriptor (IDocumentTemplateDescriptor documentTemplateDescriptor) {
    // only set if the template is different than the currently set document template
    if (_documentTemplateDescriptor == null || ! sampleTemplate(documentTemplateDescriptor)) {
      _documentTemplateDescriptor = documentTemplateDescriptor;
      if (_document != null) {
        // The document locale follows the template's locale before the metadata is copied.
        _document.setLocale (documentTemplateDescriptor.getLocale());
        IEntityType documentType = _document.getEntityIntrinsicType();
        // Each metadata name the template declares is copied only if the document type has a
        // non-internal property of that name; unknown names are skipped silently.
        String[] propNames = _documentTemplateDescriptor.getMetadataPropertyNames();
        for (String propName : propNames) {
          IPropertyInfo property = documentType.getTypeInfo().getProperty(propName);
          if (property != null && !InternalFieldPropertyPredicate.INSTANCE.evaluate(property)) {
            Object value = null;
            try {
              value = _documentTemplateDescriptor.getMetadataPropertyValue(propName);
              //typelist field
              if (property.getFeatureType() instanceof ITypeList && value instanceof String) {
                ITypeList typeList = (ITypeList) property.getFeatureType();
                // A string value for a typelist property is replaced by the key that the typelist
                // returns for that string, so templates can give typekeys as plain text.
                value = typeList.getTypeKey((String) value);
              }
              _document.setFieldValue((IEntityPropertyInfo) property, value);
            } catch (Exception e) {
              // A failure for one property is logged at debug level and the loop goes on, so one
              // bad value does not stop the rest from being copied.
              PLLoggerCategory.DOCUMENT_ADAPTER_PLUGIN.debug("Tried to set document property from template, but failed. Property: " + propName + ", value: " + value);
            }
          }
        }
      }
      // Runs even without a document, so a new template discards the script, contents, extension,
      // run flag, file and context values set for the old one.
      resetCreationInfo();
    }
  }

  private boolean sampleTemplate(IDocumentTemplateDescriptor documentTemplateDescriptor) {
    // Locales are compared by reference; this is only called when a descriptor is already set.
    return documentTemplateDescriptor.getTemplateId().equals(_documentTemplateDescriptor.getTemplateId())
           && documentTemplateDescriptor.getLocale() == _documentTemplateDescriptor.getLocale();
  }

  private void resetCreationInfo () {
    // setFile(null) only nulls the file field; the document's name, MIME type and the stored file
    // path are kept.
    setDocumentCreationScript(null);
    setDocumentCreationContents(null);
    setDocumentCreationFileExt(null);
    setDocumentCreationScriptRun(false);
    setFile(null);
    resetContextObjectValues();
  }

  private void resetContextObjectValues () {
    ContextObjectValueMap.clear();
    // Refills the current values from the global map after clearing, so producer-supplied values
    // survive a template change while user-entered ones do not.
    ContextObjectValueMap.putAll (_globalValuesMap);
    _defaultValueMap.clear();
    _possibleValuesMap.clear();
  }

  @Scriptable(ScriptabilityModifier.UI)
  public Object getContextObjectValue (String contextObjectName) {
    return ContextObjectValueMap.get(contextObjectName);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setContextObjectValue (String contextObjectName, Object contextObjectValue) {
    // Goes through ContextObjectValueMap.put, so a bean is stored as the instance held by the
    // document's bundle, which may not be the object passed in.
    ContextObjectValueMap.put(contextObjectName, contextObjectValue);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public Object getDefaultContextObjectValue (String contextObjectName) {
    return _defaultValueMap.get(contextObjectName);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setDefaultContextObjectValue (String contextObjectName, Object defaultValue) {
    _defaultValueMap.put(contextObjectName, defaultValue);
    // Writes both maps, so the current value starts at the default until setContextObjectValue
    // changes it, while the default stays readable.
    ContextObjectValueMap.put(contextObjectName, defaultValue);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public Object[] getPossibleContextObjectValues (String contextObjectName) {
    // Returns null when no array was set for the name.
    return (Object[]) _possibleValuesMap.get(contextObjectName);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setPossibleContextObjectValues (String contextObjectName, Object[] possibleValues) {
    _possibleValuesMap.put(contextObjectName, possibleValues);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Map<String, Object> getContextObjectMap () {
    // A read-only view of the live map, so later puts show through it.
    return Collections.unmodifiableMap(ContextObjectValueMap);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String getDocumentCreationContents() {
    return _documentCreationContents;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setDocumentCreationContents(String documentCreationContents) {
    _documentCreationContents = documentCreationContents;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public String getDocumentCreationScript() {
    return _documentCreationScript;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setDocumentCreationScript(String documentCreationScript) {
    _documentCreationScript = documentCreationScript;
    // Assigning any script, even the same one, marks it as not yet run.
    _documentCreationScriptRun = false;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isDocumentCreationScriptRun() {
    return _documentCreationScriptRun;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setDocumentCreationScriptRun(boolean documentCreationScriptRun) {
    _documentCreationScriptRun = documentCreationScriptRun;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isCommitRequested() {
    return _commitRequested;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setCommitRequested(boolean commitRequested) {
    _commitRequested = commitRequested;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String getDocumentCreationFileExt() {
    return _documentCreationFileExt;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setDocumentCreationFileExt(String documentCreationFileExt) {
    _documentCreationFileExt = documentCreationFileExt;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public DynamicWidgetInfo[] getDynamicWidgetInformation () {
    // Returns an empty array rather than null when no template is set, so callers can iterate
    // without a check.
    if (_documentTemplateDescriptor == null)
      return new DynamicWidgetInfo[0];
    String[] contextObjectNames = _documentTemplateDescriptor.getContextObjectNames();
    List<DynamicWidgetInfo> dynamicWidgetInfoList = new ArrayList<DynamicWidgetInfo>();
    for (String contextObjectName : contextObjectNames) {
      // One entry per context object name, in the order the descriptor lists them; the
      // descriptor's allows-null flag becomes showNoneSelected.
      dynamicWidgetInfoList.add(new DynamicWidgetInfo(contextObjectName,
                                                      _documentTemplateDescriptor.getContextObjectType(contextObjectName),
                                                      _documentTemplateDescriptor.getContextObjectDisplayName(contextObjectName),
                                                      _documentTemplateDescriptor.getContextObjectDefaultValueExpression(contextObjectName),
                                                      _documentTemplateDescriptor.getContextObjectPossibleValuesExpression(contextObjectName),
                                                      _documentTemplateDescriptor.getContextObjectAllowsNull(contextObjectName)));
    }
    return dynamicWidgetInfoList.toArray(new DynamicWidgetInfo[dynamicWidgetInfoList.size()]);
  }


  @PublishInGosu
  @Scriptable(ScriptabilityModifier.ALL)
  public static class DynamicWidgetInfo {
    private String _name;
    private String _type;
    private String _displayName;
    private String _defaultValueExpression;
    private String _possibleValuesExpression;
    private boolean _showNoneSelected;

    @Scriptable(ScriptabilityModifier.HIDDEN)
    public DynamicWidgetInfo (String name, String type, String displayName,
                              String defaultValueExpression, String possibleValuesExpression,
                              boolean showNoneSelected) {
      _name = name;
      _type = type;
      _displayName = displayName;
      _defaultValueExpression = defaultValueExpression;
      _possibleValuesExpression = possibleValuesExpression;
      _showNoneSelected = showNoneSelected;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public String getName() {
      return _name;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public String getType() {
      return _type;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public String getDisplayName() {
      return _displayName;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public String getDefaultValueExpression() {
      // An empty or null expression is returned as the text "null", so callers always get
      // non-empty expression text.
      if (StringUtils.isEmpty(_defaultValueExpression))
        return "null";
      return _defaultValueExpression;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public String getPossibleValuesExpression() {
      // Same substitution as the default value expression.
      if (StringUtils.isEmpty(_possibleValuesExpression))
        return "null";
      return _possibleValuesExpression;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public boolean isShowNoneSelected() {
      return _showNoneSelected;
    }
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public Map<String, Object> ContextObjectValueMap = new ContextObjectValueMap();
  /**
   * Non-static inner class because put needs the enclosing object's document bundle.
   */
  public class ContextObjectValueMap extends HashMap<String, Object> {
    @Override
    public Object put(String key, Object value) {
      // move any beans to the document's bundle
      Object valueToSet = value;
      // For a bean, the bean with the same ID already in the document's bundle is stored if there
      // is one; otherwise the result of adding the bean to that bundle is stored.
      if (valueToSet instanceof KeyableBean) {
        KeyableBean bean = (KeyableBean) valueToSet;
        EntityBundle docBundle = _document.getBundle();
        if (docBundle.getBeanInBundle(bean.getId()) != null) {
          valueToSet = docBundle.getBeanInBundle(bean.getId());
        } else{
          valueToSet = docBundle.add(bean);
        }
      }
      // Values that are not beans, including null, are stored unchanged.
      return super.put(key, valueToSet);
    }
  }
}
