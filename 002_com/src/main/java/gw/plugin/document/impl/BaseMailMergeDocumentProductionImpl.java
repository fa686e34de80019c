package gw.plugin.document.impl;

import com.elnovio.commons.util.ExposedByteArrayOutputStream;
import com.elnovio.pl.document.DocumentContentsInfoAccessor;
import com.elnovio.pl.document.DocumentsUtilBaseInternal;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;

import gw.document.DocumentContentsInfo;
import gw.i18n.ILocale;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.TypeSystem;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateDescriptorLogging;
import gw.plugin.document.IDocumentTemplateSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This is the abstract base class that should be extended by any IDocumentProduction plugin implementation
 * into which a MailMerge-compatible document creation mechanism can be integrated. This implementation uses the embedded
 * and synchronous approach for a particular type of client-side rendering engine. DocumentTemplate descriptors
 * are rendered by the client.
 */
public abstract class BaseMailMergeDocumentProductionImpl extends BaseDocumentProductionImpl {

  /**
   * Ends both the header line of field names and the single data record of the merge file.
   */
  protected static String RECORD_DELIMITER = "\r\n";

  @Override
  public boolean asynchronousCreationSupported(IDocumentTemplateDescriptor documentDescriptor) {
    // Callers that check this first never reach createDocumentAsynchronously, which always throws.
    return false;
  }

  @Override
  public String createDocumentAsynchronously(IDocumentTemplateDescriptor documentDescriptor, Map parameters) {
    throw new UnsupportedOperationException("Asynchronous Document Creation is not supported by the MailMerge-based creation mechanism");
  }


  /* IDocumentProduction interface implementation */

  /**
   * Implemented to provide the ability to generate a mail merge client script that can
   * generate and process a document creation request. This particular implementation would
   * be used against Word style engines where a set of scripts will be used to process the
   * document creation. This method would not be used in client scenarios where other forms
   * of document creation are used.
   *
   * @param templateDescriptor The descriptor of the template to process
   * @param parameters         Map containing the centrally managed values (the standard Gosu parameters associated to
   *                           each IDocumentTemplateDescriptor)
   * @return The static script which will be downloaded to the client for processing.
   */
  @Override
  public DocumentContentsInfo createDocumentSynchronously(IDocumentTemplateDescriptor templateDescriptor,
                                                 Map parameters) {
    // The returned builder is the template contents with the mapping data and script variables
    // appended, forming one JavaScript text.
    StringBuilder strbScript = getScript(templateDescriptor, parameters);
    if (templateDescriptor instanceof IDocumentTemplateDescriptorLogging) {
      ((IDocumentTemplateDescriptorLogging) templateDescriptor).logCompiledExpressionInfo();
    }

    // use the script response type
    return new DocumentContentsInfo(
      DocumentContentsInfoAccessor.FRIEND_ACCESSOR.access().getScriptContentResponseType(),
      strbScript.toString(),
      getCreatedDocumentMimeType()
    );
  }


  protected abstract String getCreatedDocumentMimeType();

  protected StringBuilder getScript(IDocumentTemplateDescriptor templateDescriptor,
                                    Map parameters) {
    // This builder is extended in place by loadScript and becomes the whole script.
    StringBuilder strbTemplateFile = processTemplateFile(templateDescriptor.getTemplateId(), templateDescriptor.getLocale());
    StringBuilder strbMappingFile = processMappingFile(templateDescriptor, parameters);
    loadScript(strbTemplateFile, strbMappingFile, templateDescriptor);
    return strbTemplateFile;
  }

  protected StringBuilder processTemplateFile(String strTemplateId, ILocale locale) {
    try {
      IDocumentTemplateSource dts = (IDocumentTemplateSource)
        PLDependencies.getPluginConfig().getPlugin("IDocumentTemplateSource");
      InputStream is = dts.getTemplateAsStream(strTemplateId, locale);
      return JavaScriptRenderUtil.encodeContentsAsJavaScriptString(is);
    } catch (Exception e) {
      // Any failure, including a missing template or template source plugin, surfaces as an
      // unchecked exception.
      throw new RuntimeException(e);
    }
  }

  protected StringBuilder processMappingFile(IDocumentTemplateDescriptor templateDescriptor, Map parameters) {
    ISymbolTable symbolTable = null;
    try {
      // A scope is pushed and then popped in the finally block; the null check there covers a
      // failure before the table is obtained.
      symbolTable = TypeSystem.getCompiledGosuClassSymbolTable();
      symbolTable.pushScope();
      addSymbolsToSymbolTable(symbolTable, templateDescriptor, parameters);
      ExposedByteArrayOutputStream writer = new ExposedByteArrayOutputStream(2048);
      writeMergeFileToStream(writer, templateDescriptor, symbolTable);
      writer.close();
      int iSize = writer.size();
      // Reserves four characters per byte, so 100 bytes reserve 400; the builder still grows if
      // the conversion needs more.
      StringBuilder sbData = new StringBuilder(iSize * 4);
      JavaScriptRenderUtil.getJScriptStringFromBytes(sbData, writer.getByteArray(), iSize);
      return sbData;
    } catch (Exception e) {
      // Unchecked exceptions pass through unchanged; only checked ones are wrapped.
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      }
      throw new RuntimeException(e);
    } finally {
      if (symbolTable != null) {
        symbolTable.popScope();
      }
    }
  }

  protected void writeMergeFileToStream(ExposedByteArrayOutputStream writer, IDocumentTemplateDescriptor templateDescriptor, ISymbolTable symbolTable) throws IOException {
    String[] fieldNames = templateDescriptor.getFormFieldNames();
    // With no form fields nothing is written and the mapping data stays empty.
    if (fieldNames.length > 0) {
      // add field names to merge file
      StringBuilder sb = new StringBuilder();
      // Names are joined without quoting, so {"a", "b"} gives the header "a,b\r\n".
      for (int i = 0; i < fieldNames.length; i++) {
        String fieldName = fieldNames[i];
        sb.append(fieldName);
        if (i < fieldNames.length - 1) {
          sb.append(",");
        }
      }
      sb.append(RECORD_DELIMITER);

      // retrieve field values from gosu and add to merge file
      String strValues = "";
      for (int i = 0; i < fieldNames.length; i++) {
        String fieldName = fieldNames[i];
        strValues += getFieldValue(symbolTable, templateDescriptor, fieldName);
        if (i < fieldNames.length - 1) {
          strValues += ",";
        }

      }
      sb.append(strValues);
      sb.append(RECORD_DELIMITER);


      // write the data encoded as UTF-16, including the byte-order mark
      ByteBuffer byteBuffer = Charset.forName("UTF-16").encode(sb.toString());
      while (byteBuffer.hasRemaining()) {
        // write(int) keeps only the low 8 bits, so negative byte values are written correctly.
        writer.write((int) byteBuffer.get());
      }

    }
  }

  protected void loadScript(StringBuilder strbTemplateFile, StringBuilder strbMappingFile,
                            IDocumentTemplateDescriptor templateDescriptor) {
    try {
      // An empty template produces no _arg1 declaration at all.
      if (strbTemplateFile.length() != 0) {
        strbTemplateFile.insert(0, "var _arg1 = \"");
        strbTemplateFile.append("\"; ");
      }
      // A null mapping builder, possible only from an override, leaves out _arg2.
      if (strbMappingFile != null) {
        strbTemplateFile.append("var _arg2 = \"");
        strbTemplateFile.append(strbMappingFile);
        strbTemplateFile.append("\";");
      }
      // Only the value "catalog", in any case, yields "catalog"; a missing or other value yields
      // an empty string, and a non-String value fails the cast.
      strbTemplateFile.append("var _mailmergetype = \"")
        .append("catalog".equalsIgnoreCase((String) templateDescriptor.getMetadataPropertyValue("mailmergetype"))
        ? "catalog"
        : "").append("\";");

      // non-standard metadata become js variables; the "_" prefix keeps the names valid identifiers

      String[] metadataNames = templateDescriptor.getMetadataPropertyNames();
      for (String property : metadataNames) {
        // Names are compared in lower case; a null value is appended as the text "null".
        if (!IDocumentTemplateDescriptor.STANDARD_METADATA_NAMES.contains(property.toLowerCase())) {
          strbTemplateFile
            .append("var _").append(property).append(" = \"")
            .append(StringEscapeUtils.escapeJavaScript(String.valueOf(templateDescriptor.getMetadataPropertyValue(property))))
            .append("\";");
        }
      }

      // A null password becomes an empty string.
      strbTemplateFile.append("var _strTemplatePassword = \"").append(templateDescriptor.getPassword() == null ? "" : StringEscapeUtils.escapeJavaScript(templateDescriptor.getPassword())).append("\";");

      // The resource scripts are appended last, after every variable declaration.
      DocumentsUtilBaseInternal.writeScriptResources(getMergeScriptResourceNames(), strbTemplateFile);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  protected abstract String[] getMergeScriptResourceNames();


  // OVERRIDES

  @Override
  protected String makeStringFrom(Object obj) {
    // Inner double quotes are doubled, and the value is wrapped in quotes if it holds a comma,
    // newline or quote: a"b becomes "a""b", and x,y becomes "x,y". Null passes through.
    String str = super.makeStringFrom(obj);
    if (str != null) {
      str = StringUtils.replace(str, "\"", "\"\"");
      if (str.indexOf(',') > -1 || str.indexOf('\n') > -1 || str.indexOf('"') > -1) {
        str = "\"" + str + "\"";
      }
    }
    return str;
  }
}
