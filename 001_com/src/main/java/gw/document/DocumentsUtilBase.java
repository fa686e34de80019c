package gw.document;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.domain.document.tl.DocumentStatusType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.webservices.SOAPAuthAndContextHandler;
import com.elnovio.pl.system.webservices.axis.SOAPTypeResolver;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.TopLevelPCFClassInfoProvider;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.WebSession;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.symbol.RequireElementConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.symbol.VariableElement;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.FileUtil;

import gw.api.system.PLConfigParameters;
import gw.entity.IEntityType;
import gw.i18n.ILocale;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;
import gw.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.MessageContext;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.RPCElement;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.server.AxisServer;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Both the edit-button flag and every helper here are static and take no instance state, so all
 * callers share one cached value.
 */
@PublishInGosu
public abstract class DocumentsUtilBase {

  private static Boolean _showEditingButtons = null;

  /**
   * Tests whether Document Edit "Edit" and "Upload" buttons should be shown in the client UI or not.
   * @return true if the document assistant is enabled and the DisplayDocumentEditUploadButtons and
   * UseElnovioActiveXControlToDisplayDocuments configuration parameters are true
   */
  @Scriptable( ScriptabilityModifier.UI )
  public static boolean showEditButtons() {
    // The flag is computed on the first call and cached for the life of the class, so later
    // changes to these three parameters are not seen.
    if (_showEditingButtons == null) {
      _showEditingButtons = isDocumentAssistantEnabled() 
                              && PLConfigParameters.DisplayDocumentEditUploadButtons.getValue() 
                              && PLConfigParameters.UseElnovioActiveXControlToDisplayDocuments.getValue();
    }
    return _showEditingButtons;
  }

  /**
   * Tests whether document "Edit" and "Upload" buttons should be shown in the client UI or not.
   * @return true if showEditButtons() is true & document.isDMS() is true & document is not a final version
   */
  @Scriptable( ScriptabilityModifier.UI )
  public static boolean showEditButtons(DocumentBase document) {
    return showEditButtons() && document.isDMS()  
        && !DocumentStatusType.TC_FINAL.get().equals(document.getStatus());
  }
  
  /**
   * Tests if the document assistant is allowed to auto install
   * @return true if the AllowActiveXAutoInstall configuration parameter is true
   */
  @Scriptable( ScriptabilityModifier.UI )
  public static boolean isDocumentAssistantAutoInstallEnabled() {
    return PLConfigParameters.AllowActiveXAutoInstall.getValue();
  }

  /**
   * Tests if the document assistant is enabled
   * @return true if the AllowActiveX configuration parameter is true
   */
  @Scriptable( ScriptabilityModifier.UI )
  public static boolean isDocumentAssistantEnabled() {
    return PLConfigParameters.AllowActiveX.getValue();
  }

  /**
   * Names starting with "_" are skipped; a later pair with the same name overwrites an earlier one
   * in the map.
   */
  protected static void putAllSymbols(Collection<Pair<String, Object>> symbols, Map<String, Object> parameterMap) {
    for (Pair<String, Object> symbol : symbols) {
      String name = symbol.getFirst();
      if (!name.startsWith("_")) {
        Object value = symbol.getSecond();
        parameterMap.put(name, value);
      }
    }
  }

  protected static void addBaseRequiredSymbolsToCreationInfo(SymbolProviderElement symbolProvider, IDocumentTemplateDescriptor descriptor, DocumentCreationInfo documentCreationInfo) {
    String requiredSymbols = (String) descriptor.getMetadataPropertyValue("requiredsymbols");
    if (!StringUtils.isEmpty(requiredSymbols)) {
      // Empty tokens are dropped but names are not trimmed, so "claim, user" looks up "claim" and
      // " user". A missing property or an empty string adds nothing.
      String[] symbolNames = StringUtils.split(requiredSymbols, ',');

      for (String symbolName : symbolNames) {
        Object symbolValue = symbolProvider.getVariableValue(symbolName);
        documentCreationInfo.ContextObjectValueMap.put(symbolName, symbolValue);
      }
    }
  }

  /**
   * Sets the response via  {@link DocumentCreationInfo}  when running in the Web environment and if the
   * document assistant is enabled.  
   * 
   * NOTE:
   * <pre>
   * This routine <i>does not</i> <code>close()</code> the response from {@link DocumentContentsInfo#getInputStream()}
   * 
   * Therefore the "owner" of the response is responsible for calling {@link DocumentContentsInfo#close()} on the <code>response</code>
   * when reading from the response is complete.
   * </pre>
   * 
   * @param documentCreationInfo - the document / document creation info to set the document contents response on
   * @param docInfo - the document contents response
   * 
   * @see   #renderDocumentContentsDirectly(String, DocumentContentsInfo)
   * @see   #isDocumentAssistantEnabled()
   */
  @Scriptable( ScriptabilityModifier.UI )
  public static void renderDocumentContents(DocumentCreationInfo documentCreationInfo, DocumentContentsInfo docInfo) {
    // A null docInfo does nothing. The stream from docInfo is handed on and never closed here.
    if (docInfo != null) {
      try {
        if (isDocumentAssistantEnabled()) {
          final InputStream mergeResults = docInfo.getInputStream();
          // Cleared before the type-specific step, so only the JSCRIPT branch leaves a creation
          // script to run.
          documentCreationInfo.setDocumentCreationScriptRun(false);

          documentCreationInfo.setDocumentCreationFileExt(PLDependencies.getMimeTypeManager().getFileExtension(docInfo.getResponseMimeType()));
          if (DocumentContentsInfo.DOCUMENT_CONTENTS.equals(docInfo.getResponseType())) {
            documentCreationInfo.setFile(documentCreationInfo.getDocumentFilePath(), docInfo.getResponseMimeType(), mergeResults);
          } else if (DocumentContentsInfo.JSCRIPT.equals(docInfo.getResponseType())) {
            StringWriter sw = new StringWriter();
            StreamUtil.copy(mergeResults, sw);
            documentCreationInfo.setDocumentCreationScript(sw.toString());
          } else {
            StringWriter sw = new StringWriter();
            StreamUtil.copy(mergeResults, sw);
            documentCreationInfo.setDocumentCreationContents(sw.toString());
          }
        } else {
          // Without the document assistant the contents are sent straight to the client
          renderDocumentContentsDirectly(documentCreationInfo.getDocument().getName(), docInfo);
        }
      } catch (IOException ioe) {
        // IOException is rethrown unchecked so UI callers need not declare it.
        throw new RuntimeException("Could not copy the document merge results to be rendererd", ioe); 
      }
    }    
  }

  /**
   * Sets the response via  {@link WebFileUtil}  when running in the Web environment and if the
   * document assistant is <i>not</i> enabled.  
   * 
   * @param fileName - the name to use for the new document
   * @param docInfo - the document contents response
   * 
   * @see   #renderDocumentContents(DocumentCreationInfo, DocumentContentsInfo)
   * @see   #isDocumentAssistantEnabled()
   * @see   WebFileUtil
   * @see   WebFileUtil#copyStreamToClient(String, String, InputStream, int)
   */
  @Scriptable( ScriptabilityModifier.UI)
  public static void renderDocumentContentsDirectly(String fileName, DocumentContentsInfo docInfo) {
    String fileNameToUse = fileName;
    String contentType;
    // A null docInfo sends nothing to the client.
    if (docInfo != null) {
      if (DocumentContentsInfo.JSCRIPT.equals(docInfo.getResponseType())) {
        contentType = "application/x-javascript";
        // JSCRIPT responses always use this fixed name and ignore fileName.
        fileNameToUse = "OpenElnovioDocument.js";
      } else if (DocumentContentsInfo.DOCUMENT_CONTENTS.equals(docInfo.getResponseType())) {
        contentType = docInfo.getResponseMimeType();
        String fileExtension = PLDependencies.getMimeTypeManager().getFileExtension(docInfo.getResponseMimeType());
        if (StringUtils.isEmpty(fileNameToUse)) {
          fileNameToUse = "NewDocument";
        }
        // The extension is appended exactly as the mime type manager returns it, with no separator
        // added.
        fileNameToUse = fileNameToUse + fileExtension;
      } else {
        throw new IllegalStateException("DocumentContentsType detected which is not supported in the non-ActiveX scenario");
      }        
      
      try {
        WebFileUtil.copyStreamToClient(contentType, fileNameToUse, docInfo.getInputStream(), -1);
      } catch (IOException ioe) {
        throw new RuntimeException("Could not copy the document merge results to be rendererd", ioe); 
      }        
    }
  }

  /**
   * Returns true if the web session holds a downloaded file location for the document's public id.
   * @param document - the document to test
   */
  @Scriptable( ScriptabilityModifier.ALL )
  public static boolean isDocumentEditable( DocumentBase document ) {
    WebSession webSession = PLDependencies.getWebController().getSession();
    // Editability depends only on the current web session having recorded a download for this
    // public id.
    String fileLocation = webSession.getDownloadedFileLocation( document.getPublicID() );
    return (! StringUtils.isEmpty( fileLocation ));
  }

  /**
   * @return A list of all mime types known to the mime type manager
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static List getMimeTypes() {
    return PLDependencies.getMimeTypeManager().getAllMimeTypes();
  }

  /**
   * @param mimeType  A string mime type
   * @return  The description of the given mime type
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static String getMimeTypeDescription(String mimeType) {
    return PLDependencies.getMimeTypeManager().getDescription(mimeType);
  }

  /**
   * Given a {@link PCFElement} walks up to the Location or top-level section widget which owns the <code>element</code>,
   * then retrieves the symbols available from that top-level element.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static Collection<Pair<String, Object>> getVariablesForTopLevelElement( PCFElement element) {
    PCFElement owningElement = element;
    // Stops at the first Location or top-level SectionWidget; the cast below assumes that element
    // implements TopLevelPCFClassInfoProvider.
    while (owningElement != null && !(owningElement instanceof Location) && !(owningElement instanceof SectionWidget && ((SectionWidget) owningElement).isTopLevel())) {
      owningElement = owningElement.getParent() == null ? null : owningElement.getParent();
    }
    assert owningElement != null;
    List<Pair<String, Object>> symbols = new ArrayList<Pair<String, Object>>();
    TopLevelPCFClassInfoProvider provider = (TopLevelPCFClassInfoProvider) owningElement;
    for (VariableElement variableElement : provider.getVariables()) {
      symbols.add(new Pair<String, Object>(variableElement.getName(), variableElement.getValue()));
    }
    // A top-level section widget also exposes its required inputs, which are looked up by name on
    // the widget and added after its own variables.
    if (owningElement instanceof SectionWidget) {
      SectionWidgetConfig config = (SectionWidgetConfig) ((SectionWidget) owningElement).getCompiledElement();
      List<RequireElementConfig> configs = config.getRequires();
      for (RequireElementConfig requireElementConfig : configs) {
        Object value = owningElement.getVariableValue(requireElementConfig.getName().toString());
        symbols.add(new Pair<String, Object>(requireElementConfig.getName().toString(), value));
      }
    }
    return symbols;
  }
  
  @Scriptable( ScriptabilityModifier.ALL )
  public static Object deserializeXmlTo(InputStream xml, IEntityType type) throws Exception {
    // The permission flag is cleared in the finally block, so it never outlives this call, even
    // when parsing or type lookup throws.
    PermCheck.set();
    try {
      // Rebuild an envelope from the child elements of the given XML body
      SOAPEnvelope env = new SOAPEnvelope();
      // The input is expected to be a wrapper element whose children are the body elements, as
      // produced by serializeDocumentToXMLString.
      SOAPBodyElement tmpBody = new SOAPBodyElement(xml);
      for (Object obj = tmpBody.getChildElements(); ((Iterator) obj).hasNext(); ) {
        SOAPBodyElement body;
        Object child = ((Iterator) obj).next();
        if (child instanceof Element) {
          body = new SOAPBodyElement((Element) child);
        } else {
          body = new SOAPBodyElement(((MessageElement) child).getAsDOM());
        }
        env.addBodyElement(body);
      }
      
      // Register the SOAP type resolver on a fresh message context
      MessageContext mctx = new MessageContext(new AxisServer());
      mctx.getTypeMappingRegistry().register(new SOAPTypeResolver());
  
      // The rebuilt envelope is turned back into text and parsed again so that the registered type
      // mappings apply during deserialization.
      InputSource is = new InputSource(new StringReader(env.toString()));
      DeserializationContext context = new DeserializationContext(is, mctx, "response");
      context.parse();
  
      SOAPEnvelope env1 = context.getEnvelope();
  
      RPCElement body = (RPCElement) env1.getFirstBody();
  
      Object obj = body.getValueAsType(mctx.getTypeMapping().getTypeQNameForType(type), null);
  
      // Rethrow any exception recorded in the call context during deserialization
      Throwable exception = SOAPAuthAndContextHandler.getExceptionFromCallContext();
      if (exception != null) {
        ExceptionUtil.throwUnchecked(exception);
      }
      if (obj != null) {
        // A non-null result is cast to DocumentBase only for the debug log, so the requested type
        // must be a document type.
        DocumentBase doc = (DocumentBase) obj;
        if(PLLoggerCategory.DOCUMENT.isDebugEnabled()){
          PLLoggerCategory.DOCUMENT.debug("deserialized publicId=" + doc.getPublicID() + " id=" + doc.getID() + " docUID=" + doc.getDocUID());
        }
      }
      return obj;
    } finally {
      PermCheck.clear();
    }
  }
  
  @Scriptable( ScriptabilityModifier.ALL )
  public static String serializeDocumentToXMLString(final DocumentBase document) throws IOException {
    // Register the SOAP type resolver on a fresh message context
    MessageContext mc = new MessageContext(new AxisServer());            
    mc.getTypeMappingRegistry().register(new SOAPTypeResolver());
    
    // Set up serialization context
    StringWriter writer = new StringWriter();
    SerializationContext sc = new SerializationContext(writer, mc);
    sc.setPretty(true);
    // No XML declaration is written, because the output is embedded inside the Body wrapper below.
    sc.setSendDecl(false);
    
    // Serialize without multi-ref handling
    sc.setDoMultiRefs(false);
    sc.serialize(new QName("http://www.elnovio.com/soap/package/entity/", "whatever"), null, document);
    sc.outputMultiRefs();
    String serialized = writer.toString();

    StringBuffer retVal = new StringBuffer();
    // The wrapper lets deserializeXmlTo treat each child element as a SOAP body element.
    retVal.append("<Body>");
    retVal.append(serialized);
    retVal.append("</Body>");
    return retVal.toString();
  }

  /**
   * Turns the given string into a valid portable file name.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static String makePortableFileName(String uniqueStr) {
    return FileUtil.makeValidPortableFileName(uniqueStr);
  }

  /**
   * Retrieves the template with the given template id, or null if the id is empty. Plugin failures are
   * reported as a user-displayable error.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static IDocumentTemplateDescriptor loadTemplateDescriptorForUI(String templateId, ILocale locale) {
    try {
      IDocumentTemplateDescriptor documentTemplate = null;
      // An empty or null id returns null without loading the plugin.
      if (!StringUtils.isEmpty(templateId)) {
        documentTemplate = loadTemplateDescriptor(templateId, locale);
      }
      return documentTemplate;
    } catch (PluginException ignore) {
      // The plugin error detail is dropped; the user sees only the display-key message.
      throw new UserDisplayableException(PLDisplayKeys.Java_Document_Template_Plugin_Exception);
    }
  }

  /**
   * Retrieves the template with the given template id from the document template source plugin.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static IDocumentTemplateDescriptor loadTemplateDescriptor(String templateId, ILocale locale) {
    IDocumentTemplateSource docTemplateSource = PLDependencies.getPluginConfig().getPlugin(IDocumentTemplateSource.class);
    return docTemplateSource.getDocumentTemplate(templateId, locale);
  }
}
