/*
 * Holds the state for creating one document from a template or an uploaded file, and registers
 * itself on that document so internal document code can reach it. Choosing a template descriptor
 * copies the template's metadata onto the document's fields. It then discards any generated
 * contents, file extension, uploaded file and context values, and refills the context values from
 * the global map. Widget evaluation computes defaults and possible values in a pushed Gosu
 * symbol-table scope, and after a change it recomputes only the expressions that reference a
 * changed widget. Entity values put into the context map are replaced by their copy in the
 * document's bundle.
 */
package gw.document;

import com.elnovio.commons.entity.type.predicate.InternalFieldPropertyPredicate;
import com.elnovio.pl.document.DocumentCreationInfoAccessor;
import com.elnovio.pl.document.DocumentsUtilBaseInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.document.DocumentWebFileInfo;
import com.elnovio.pl.web.document.StreamWebFile;

import entity.Document;
import entity.DocumentTemplateSearchResults;
import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.api.web.WebFile;
import gw.datatype.DataTypes;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.ITypeList;
import gw.internal.gosu.parser.expressions.Identifier;
import gw.lang.PublishInGosu;
import gw.lang.parser.IParseTree;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuProgram;
import gw.pl.persistence.core.Bundle;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This class manages the interaction between the Document Template Plugin, Document entity, File fileupload widget, and
 * Document Creation widgets.
 */
@PublishInGosu
public class DocumentCreationInfo extends GosuCaseInsensitiveBackwardsCompatibleSymbolProvider implements DocumentWebFileInfo {
  private Document _document;
  private WebFile _file;
  /**
   * Raw name of the last file set; setFile trims it and compares it with the document name to tell
   * whether that name still comes from the file.
   */
  private String _oldFileName;
  private DocumentTemplateSearchResults _documentTemplateSearchResults;
  private IDocumentTemplateDescriptor _documentTemplateDescriptor;
  /**
   * Generated contents and file extension are reachable only through the friend accessor
   * registered below, and both are cleared whenever a different template is chosen.
   */
  private String _documentCreationContents;
  private String _documentCreationFileExt;
  private HashMap<String, Object> _defaultValueMap = new HashMap<String, Object>();
  /**
   * Values are stored as Object but are always Object[], which getPossibleContextObjectValues
   * casts back.
   */
  private HashMap<String, Object> _possibleValuesMap = new HashMap<String, Object>();
  /**
   * Filled by the optional producer at construction and copied into the context map on every
   * reset, so these values survive template changes.
   */
  private HashMap<String, Object> _globalValuesMap = new HashMap<String, Object>();

  /**
   * Receives the live global map once, in the constructor; whatever it holds when a template is
   * later applied becomes the starting context values.
   */
  public interface GlobalContextProducer {
    void setContext(Map<String, Object> contextMap);
  }

  public DocumentCreationInfo(Document document) {
    this(document, null);
  }

  /**
   * A null document is accepted; setFile and setDocumentTemplateDescriptor then skip their
   * document updates.
   */
  public DocumentCreationInfo(Document document, GlobalContextProducer globalValuesSetter) {
    _document = document;
    if (document != null) {
      InternalMethods.asDocumentInternal(document).setDocumentWebFileInfo(this);
    }
    if (globalValuesSetter != null) {
      globalValuesSetter.setContext(_globalValuesMap);
    }
  }

  /**
   * A map of values that will be passed from the document to the template during document generation.
   */
  protected Map<String, Object> _contextObjectValueMap = new ContextObjectValueMap();

  // Gives the internal document code access to the private creation state
  static {
    DocumentCreationInfoAccessor.FRIEND_ACCESSOR.init(new DocumentCreationInfoAccessor.FriendAccess() {
      @Override
      public String getDocumentCreationContents(DocumentCreationInfo dci) {
        return dci.getDocumentCreationContents();
      }

      @Override
      public void setDocumentCreationContents(DocumentCreationInfo dci, String documentCreationContents) {
        dci.setDocumentCreationContents(documentCreationContents);
      }

      @Override
      public String getDocumentCreationFileExt(DocumentCreationInfo dci) {
        return dci.getDocumentCreationFileExt();
      }

      @Override
      public void setDocumentCreationFileExt(DocumentCreationInfo dci, String documentCreationFileExt) {
        dci.setDocumentCreationFileExt(documentCreationFileExt);
      }

      @Override
      public Map<String, Object> getContextObjectMap(DocumentCreationInfo dci) {
        // Hands out the read-only view from getContextObjectMap, not the live map, so callers
        // outside this class cannot change context values through it.
        return dci.getContextObjectMap();
      }
    });
  }

  public Document getDocument() {
    return _document;
  }

  public WebFile getFile() {
    return _file;
  }

  public void setFile(WebFile file) {
    if(_document != null && file != null) {

      // Example: document name empty, file "C:\docs\plan.docx" gives name "plan"; a later file
      // "a/notes.txt" renames it to "notes" because "plan" still matched the old file, but a name
      // the user typed is kept.
      String fileName = file.getName();

      // Update the name of the document if the name of the document wasn't changed or if the name of the document
      // matches the old file name (remove the file extension)
      if(StringUtils.isEmpty(_document.getName()) || _document.getName().equals(getTrimmedFileName(_oldFileName))) {
        _document.setName(getTrimmedFileName(fileName));
      }

      // MIME type and the DMS flag are updated for every non-null file, even when the name is
      // kept.
      _document.setMimeType(file.getMIMEType());
      _document.setDMS(Boolean.TRUE);

      // Stores the untrimmed name, because the comparison above trims it again.
      _oldFileName = file.getName();
    }


    // Only unmarks the previous file; unlike clearFile it does not release its resources, and
    // passing null just detaches the current file.
    if (_file != null) {
      _file.unmarkResources();
    }
    _file = file;
    if (_file != null) {
      _file.markResources();
    }    
  }

  /**
   * Wraps the stream in a StreamWebFile so it follows the same naming, MIME and resource-marking
   * path as any other file.
   */
  public void setFile(String name, String mimeType, InputStream src) {
    setFile(new StreamWebFile(name, mimeType, src));
  }

  /**
   * Releases the file's resources but leaves the document's name and MIME type as they are.
   */
  public void clearFile() {
    if (_file != null) {
      _file.unmarkResources();
      _file.releaseResources();
      _file = null;
    }
  }

  /**
   * Turns a path into a document name: keeps the text after the last '/' or '\', drops the last
   * extension and cuts the result to the Name column length. Example: "C:\docs\q1.report.pdf"
   * becomes "q1.report"; null or empty gives "", and ".cfg" also gives "".
   */
  private String getTrimmedFileName(String docName) {

    if (StringUtils.isEmpty(docName))
      return "";

    String trimmed = docName;
    if (trimmed.indexOf('/') > -1) {
      trimmed = trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }
    if (trimmed.indexOf('\\') > -1) {
      trimmed = trimmed.substring(trimmed.lastIndexOf('\\') + 1);
    }

    // strip file extension
    int extensionIndex = trimmed.lastIndexOf('.');
    // Only the last dot counts, so "archive.tar.gz" keeps "archive.tar".
    if (extensionIndex > -1) {
      trimmed = trimmed.substring(0, extensionIndex);
    }

    // trim to constrained length if constrained
    int nameLength = DataTypes.get(Document.NAME_PROP.get()).asConstrainedDataType().getLength(null, Document.NAME_PROP.get());
    // The limit comes from the Name property's constrained data type, so the trimmed name fits
    // that column.
    if (trimmed.length() > nameLength) {
      trimmed = trimmed.substring(0, nameLength);
    }

    return trimmed;
  }

  /**
   * @deprecated Use setDocumentTemplateDescriptor instead.
   */
  @Deprecated
  public DocumentTemplateSearchResults getDocumentTemplateSearchResults() {
    return _documentTemplateSearchResults;
  }

  /**
   * @deprecated Use setDocumentTemplateDescriptor instead.
   */
  @Deprecated
  public void setDocumentTemplateSearchResults(DocumentTemplateSearchResults documentTemplateSearchResults) {
    _documentTemplateSearchResults = documentTemplateSearchResults;
    try {
      // Looks up the full descriptor from the template plugin by the result's template ID and
      // locale; a plugin failure is shown to the user as a generic template error.
      IDocumentTemplateSource templateSource = PLDependencies.getPluginConfig().getPlugin(IDocumentTemplateSource.class);
      setDocumentTemplateDescriptor(templateSource.getDocumentTemplate(documentTemplateSearchResults.getTemplateID(), InternalMethods.asDocumentTemplateSearchResultsInternal(documentTemplateSearchResults).getLocale()));
    } catch (PluginException e) {
      throw new UserDisplayableException(new DisplayKey("Java.Document.Template.Plugin.Exception"));
    }
  }

  /**
   * @deprecated Use setDocumentTemplateDescriptor instead.
   */
  @Deprecated
  public void setDocumentTemplateSearchResults(IDocumentTemplateSource docTemplateSource, IDocumentTemplateDescriptor documentTemplate) {
    DocumentTemplateSearchResults fakeSearchResults = new DocumentTemplateSearchResults(new EntityBundleImpl());
    fakeSearchResults.setName(documentTemplate.getName(null));
    fakeSearchResults.setTemplateID(documentTemplate.getTemplateId());
    setDocumentTemplateDescriptor(documentTemplate);
  }

  public IDocumentTemplateDescriptor getDocumentTemplateDescriptor() {
    return _documentTemplateDescriptor;
  }

  public void setDocumentTemplateDescriptor(IDocumentTemplateDescriptor documentTemplateDescriptor) {
    // if we get the same template again, avoid any work to set up the template.
    if(_documentTemplateDescriptor == null || !sampleTemplate(documentTemplateDescriptor)){
      _documentTemplateDescriptor = documentTemplateDescriptor;
      if (_document != null) {
        _document.setDocumentLanguage(documentTemplateDescriptor.getLanguage());
        final IEntityType documentType = _document.getIntrinsicType();
        // Metadata names that are not properties of the document's entity type are skipped without
        // a warning.
        final String[] propNames = _documentTemplateDescriptor.getMetadataPropertyNames();
        for (String propName : propNames) {
          final IQueryablePropertyInfo property = documentType.getTypeInfo_Entity().getProperty(propName);
          if (property != null) {
            // Ignore internal fields
            if (!InternalFieldPropertyPredicate.INSTANCE.evaluate( property )) {
              Object value = null;
              try {
                value = _documentTemplateDescriptor.getMetadataPropertyValue(propName);

                // Metadata values arrive as strings and are converted to the property type, e.g.
                // "true" to Boolean, "42" to Integer and "12.50" to BigDecimal. A typelist code
                // becomes its TypeKey. Values that are not strings are set unchanged.
                if (TypeUtil.isNominallyOrStructurallyAssignable(property.getFeatureType(), TypeSystem.get(Boolean.class)) && value instanceof String) {
                  value = Boolean.valueOf((String) value);
                }
                if (TypeUtil.isNominallyOrStructurallyAssignable(property.getFeatureType(), TypeSystem.get(Integer.class)) && value instanceof String) {
                  value = Integer.valueOf((String) value);
                }
                if (TypeUtil.isNominallyOrStructurallyAssignable(property.getFeatureType(), TypeSystem.get(BigDecimal.class)) && value instanceof String) {
                  value = new BigDecimal((String) value);
                }
                // typelist properties: convert the code string to its TypeKey
                if (property.getFeatureType() instanceof ITypeList && value instanceof String) {
                  ITypeList typeList = (ITypeList) property.getFeatureType();
                  value = typeList.getTypeKey((String) value);
                }
                _document.setFieldValue((IEntityPropertyInfo) property, value);
              } catch (Exception e) {
                // A failed conversion or set affects only this property; the loop goes on with the
                // next one, and the logged value may still be the raw string.
                PLLoggerCategory.DOCUMENT_ADAPTER_PLUGIN.warn("Tried to set document property from template, but failed. Property: " + propName + ", value: " + value);
              }
            }
          }
        }
      }
      // Runs even with a null document, so applying a different template always discards an
      // uploaded file and any values entered for the previous template.
      resetCreationInfo();
    }
  }

  /**
   * True when the template ID is equal and the locale is the same object, compared with ==; the
   * caller needs a non-null current descriptor.
   */
  private boolean sampleTemplate(IDocumentTemplateDescriptor documentTemplateDescriptor){
    return (documentTemplateDescriptor.getTemplateId().equals(_documentTemplateDescriptor.getTemplateId()) &&
        (documentTemplateDescriptor.getLocale() == _documentTemplateDescriptor.getLocale()));
  }

  private void resetCreationInfo() {
    setDocumentCreationContents(null);
    setDocumentCreationFileExt(null);
    clearFile();
    resetContextObjectValues();
  }

  /**
   * After this the context map holds only the global values, and defaults and possible values are
   * empty until the widgets are evaluated again.
   */
  private void resetContextObjectValues() {
    _contextObjectValueMap.clear();
    _contextObjectValueMap.putAll(_globalValuesMap);
    _defaultValueMap.clear();
    _possibleValuesMap.clear();
  }

  public Object getContextObjectValue(String contextObjectName) {
    return _contextObjectValueMap.get(contextObjectName);
  }

  /**
   * Goes through ContextObjectValueMap.put, so entity values are moved into the document's bundle.
   */
  public void setContextObjectValue(String contextObjectName, Object contextObjectValue) {
    _contextObjectValueMap.put(contextObjectName, contextObjectValue);
  }

  public Object getDefaultContextObjectValue(String contextObjectName) {
    return _defaultValueMap.get(contextObjectName);
  }

  /**
   * A new default also overwrites the current value, which is how re-evaluating a widget's default
   * resets what the user had chosen.
   */
  public void setDefaultContextObjectValue(String contextObjectName, Object defaultValue) {
    _defaultValueMap.put(contextObjectName, defaultValue);
    setContextObjectValue(contextObjectName, defaultValue);
  }

  /**
   * Returns null for names that have no possible values set yet.
   */
  public Object[] getPossibleContextObjectValues(String contextObjectName) {
    return (Object[]) _possibleValuesMap.get(contextObjectName);
  }

  public void setPossibleContextObjectValues(String contextObjectName, Object[] possibleValues) {
    _possibleValuesMap.put(contextObjectName, possibleValues);
  }

  /**
   * @return read-only view of the context object value map.
   */
  private Map<String, Object> getContextObjectMap() {
    return Collections.unmodifiableMap(_contextObjectValueMap);
  }


  /**
   * These four private accessors are reached only through the friend accessor registered in the
   * static block.
   */
  private String getDocumentCreationContents() {
    return _documentCreationContents;
  }

  private void setDocumentCreationContents(String documentCreationContents) {
    _documentCreationContents = documentCreationContents;
  }

  private String getDocumentCreationFileExt() {
    return _documentCreationFileExt;
  }

  private void setDocumentCreationFileExt(String documentCreationFileExt) {
    _documentCreationFileExt = documentCreationFileExt;
  }

  /**
   * Describes one input widget per template context object: its name, type, display name, Gosu
   * expressions for its default and possible values, and whether it shows a none option.
   */
  @PublishInGosu
  public static class DynamicWidgetInfo {
    private String _name;
    private String _type;
    private String _displayName;
    private String _defaultValueExpression;
    private String _possibleValuesExpression;
    /**
     * Taken from the descriptor's allows-null flag for the context object.
     */
    private boolean _showNoneSelected;

    public DynamicWidgetInfo(String name, String type, String displayName, String defaultValueExpression, String possibleValuesExpression, boolean showNoneSelected) {
      _name = name;
      _type = type;
      _displayName = displayName;
      _defaultValueExpression = defaultValueExpression;
      _possibleValuesExpression = possibleValuesExpression;
      _showNoneSelected = showNoneSelected;
    }

    public String getName() {
      return _name;
    }

    public String getType() {
      return _type;
    }

    public String getDisplayName() {
      return _displayName;
    }

    /**
     * An empty expression becomes the Gosu literal "null", so callers always receive an expression
     * they can evaluate.
     */
    public String getDefaultValueExpression() {
      return StringUtils.isEmpty(_defaultValueExpression) ? "null" : _defaultValueExpression;
    }

    public String getPossibleValuesExpression() {
      return StringUtils.isEmpty(_possibleValuesExpression) ? "null" : _possibleValuesExpression;
    }

    public boolean isShowNoneSelected() {
      return _showNoneSelected;
    }
  }

  /**
   * Returns an empty array when no template is set; otherwise one entry for each context object,
   * in the descriptor's order, which sets the order of evaluation below.
   */
  public DynamicWidgetInfo[] getDynamicWidgetInformation() {
    if (this._documentTemplateDescriptor == null) {
      return new DynamicWidgetInfo[0];
    }
    final String[] contextObjectNames = this._documentTemplateDescriptor.getContextObjectNames();
    final List<DynamicWidgetInfo> dynamicWidgetInfoList = new ArrayList<DynamicWidgetInfo>();
    for (String contextObjectName : contextObjectNames) {
      dynamicWidgetInfoList.add(new DynamicWidgetInfo(contextObjectName,
          this._documentTemplateDescriptor.getContextObjectType(contextObjectName),
          this._documentTemplateDescriptor.getContextObjectDisplayName(contextObjectName),
          this._documentTemplateDescriptor.getContextObjectDefaultValueExpression(contextObjectName),
          this._documentTemplateDescriptor.getContextObjectPossibleValuesExpression(contextObjectName),
          this._documentTemplateDescriptor.getContextObjectAllowsNull(contextObjectName)));
    }
    return dynamicWidgetInfoList.toArray(new DynamicWidgetInfo[dynamicWidgetInfoList.size()]);
  }

  public void evaluateDynamicWidgets() {
    // A null changed name leaves the changed set empty, which makes every default and
    // possible-values expression evaluate.
    evaluateDependentDynamicWidgets(null);
  }

  /**
   * Evaluates widget expressions in a pushed scope that first holds the values from getSymbolMap.
   * Widgets are handled in descriptor order, and each widget's value is added to the scope so that
   * later expressions can use it. When a widget name is given, only the expressions that reference
   * a name in the changed set are evaluated again. Example: after A changes, if B's default uses
   * A, then B is recomputed and added to the set, and C's possible values, which use B, are
   * recomputed too.
   */
  public void evaluateDependentDynamicWidgets(String changedDynamicWidgetName) {
    // Checked only when assertions are enabled.
    assert this._documentTemplateDescriptor != null;
    ISymbolTable symbolTable = null;
    try {
      symbolTable = TypeSystem.getCompiledGosuClassSymbolTable();
      symbolTable.pushScope();
      DocumentsUtilBaseInternal.addSymbolMapValuesToSymbolTable(symbolTable, this._documentTemplateDescriptor, getSymbolMap());
      Collection<String> changedSymbols = new ArrayList<String>();
      if (changedDynamicWidgetName != null) {
        changedSymbols.add(changedDynamicWidgetName);
      }
      for (DynamicWidgetInfo dynamicWidgetInfo : getDynamicWidgetInformation()) {

        // evaluate default value and set default value
        final Object value;
        if (gosuReferencesAnyOfSymbols(this._documentTemplateDescriptor.getCompiledContextObjectDefaultValueExpression(symbolTable, dynamicWidgetInfo._name), changedSymbols)) {
          value = DocumentsUtilBaseInternal.getContextObjectDefaultValue(symbolTable, this._documentTemplateDescriptor, dynamicWidgetInfo._name);
          setDefaultContextObjectValue(dynamicWidgetInfo._name, value);
          // Adds this name to the set only in dependent mode; an empty set already means that
          // everything is evaluated.
          if (!changedSymbols.isEmpty()) {
            changedSymbols.add(dynamicWidgetInfo._name);
          }
        } else {
          // The expression does not depend on the change, so the current value, possibly chosen by
          // the user, is kept and passed on to later expressions.
          value = getContextObjectValue(dynamicWidgetInfo._name);
        }
        // Puts the value into the scope before this widget's possible-values expression and the
        // later widgets' expressions are compiled and run.
        DocumentsUtilBaseInternal.addSymbolToSymbolTable(symbolTable, this._documentTemplateDescriptor, dynamicWidgetInfo._name, value);

        // evaluate the possible values, and set possible values
        if (gosuReferencesAnyOfSymbols(this._documentTemplateDescriptor.getCompiledContextObjectPossibleValuesExpression(symbolTable, dynamicWidgetInfo._name), changedSymbols)) {
          Object[] values = DocumentsUtilBaseInternal.getContextObjectPossibleValues(symbolTable, this._documentTemplateDescriptor, dynamicWidgetInfo._name);
          setPossibleContextObjectValues(dynamicWidgetInfo._name, values);
        }
      }

    } catch (Exception e) {
      // Any failure during evaluation is logged with the template name and shown to the user as a
      // creation error. The finally block pops the pushed scope even on failure.
      PLLoggerCategory.DOCUMENT.error("A document could not be created based on template: " + this._documentTemplateDescriptor.getName(null), e);
      throw new UserDisplayableException(new DisplayKey("Java.Document.Creation.Exception"), e);
    } finally {
      if (symbolTable != null) {
        symbolTable.popScope();
      }
    }
  }

  /**
   * True when there is no compiled program or no changed names, which means evaluate everything.
   * Otherwise it scans the expression's identifiers for a changed name; e.g. "Amount * 2" with
   * changed {"Amount"} gives true.
   */
  private boolean gosuReferencesAnyOfSymbols(IGosuProgram pgm, Collection<String> changedSymbols) {
    if (pgm == null || changedSymbols.isEmpty()) {
      return true;
    }
    for (IParseTree parseTree : pgm.getExpression().getLocation().findDescendantsWithParsedElementType(Identifier.class)) {
      if (changedSymbols.contains(((Identifier) parseTree.getParsedElement()).getSymbol().getName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Handles the management of context object value map changes made using Gosu.
   */
  public class ContextObjectValueMap extends HashMap<String, Object> {

    /**
     * An entity value is replaced by the document bundle's copy with the same ID, or added to that
     * bundle, so templates see the document's versions of entities. Storing an entity this way
     * needs a non-null document.
     */
    @Override
    public Object put( final String key, final Object value) {
      Object valueToSet = value;
      if (valueToSet instanceof KeyableBean) {
        final KeyableBean bean = (KeyableBean) valueToSet;
        final Bundle docBundle = _document.getBundle();
        if (InternalMethods.asBundleInternal(docBundle).getBeanInBundle(bean.getID()) != null) {
          valueToSet = InternalMethods.asBundleInternal(docBundle).getBeanInBundle(bean.getID());
        } else {
          valueToSet = docBundle.add(bean);
        }
      }
      return super.put(key, valueToSet);
    }
  }

}
