/*
 * Renders a text template against one entity, found by entity type name and public ID, for the
 * data extraction web service. The template comes either as a string or from a file inside the
 * configured data extraction directory. createSymbols finds the bean and builds the template
 * symbols: the bean under "entityRoot", "MAIN_BEAN" naming that symbol, a null "error" and a
 * "parameters" map built from the name/value pairs. executeTemplate then binds these symbols in a
 * fresh ScriptHost and writes the output to a writer, which findEntityAndRenderWithTemplate turns
 * into a string. The class has no fields, so no state carries over between calls.
 */
package gw.api.webservice.pl.dataExtraction;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.plugin.script.internal.ScriptHost;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.KeyableBean;

import gw.api.webservice.exception.SOAPServerException;
import gw.entity.IEntityType;
import gw.lang.GosuShop;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides an implementation of the data extraction API
 */
public abstract class DataExtractionAPIImpl implements DataExtractionAPIBase, DataExtractionRenderer {
  
  protected DataExtractionAPIImpl() {

  }

  @Override
  public String findEntityAndRenderWithTemplate(String entityType, String publicID, NVParam[] parametersAsNameValuePairs, String template) {
    List symbols = createSymbols(entityType, publicID, parametersAsNameValuePairs);
    StringWriter out = new StringWriter();
    executeTemplate(out,template, symbols);
    return out.toString();
  }

  @Override
  public String findEntityAndRenderWithTemplateByName(String entityType, String publicID, NVParam[] parametersAsNameValuePairs, String templateFileName) throws SOAPServerException {
    try {
      String template = readTemplateFile(templateFileName);
      return findEntityAndRenderWithTemplate(entityType, publicID, parametersAsNameValuePairs, template);
    } catch (IOException e) {
      // Any IOException, including the FileNotFoundException from readTemplateFile, reaches the
      // caller as a SOAPServerException carrying only the message; the IllegalArgumentException
      // for an unknown type or ID is not caught here.
      throw new SOAPServerException(e.getMessage());
    }
  }

  protected static String readTemplateFile(String templateFileName) throws IOException {
    Path relativeName = Paths.get(templateFileName).normalize();
    // normalize collapses ".." segments first, so "reports/../../etc/x" becomes "../etc/x" and is
    // rejected by the startsWith check, while "a/../b" becomes "b" and passes; absolute or rooted
    // names are rejected too.
    if (relativeName.isAbsolute() || relativeName.getRoot() != null || relativeName.startsWith("..")) {
      throw new FileNotFoundException("Template file "+templateFileName+" is not inside the data extraction directory");
    }
    VirtualDirectory dir = PLConfigResourceKeys.DATAEXTRACTION_DIR.getDir();
    File templateFile = dir.getFile(templateFileName);
    if(!templateFile.exists()) {
      throw new FileNotFoundException("Template file "+templateFile.getAbsolutePath()+" not found");
    }

    return FileUtil.getContent(templateFile);
  }

  protected static List createSymbols(String entityType, String publicID, NVParam[] parametersAsNameValuePairs) {
    String error = null;
    List symbols = new ArrayList();
    // The type is resolved first because the public-ID lookup below takes it as an argument; an
    // unknown name gives null.
    IEntityType type = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(entityType);
    if(type==null) {
      throw new IllegalArgumentException("Unknown type: "+entityType);
    }
    KeyableBean bean = PLDependencies.getCoreFinder().baseFindByPublicId(type, publicID);

    if(bean==null) {
      throw new IllegalArgumentException("Unknown bean of type "+ entityType +" with id "+publicID);
    }

    // MAIN_BEAN holds the string name of the symbol that carries the bean, not the bean itself.
    symbols.add(getSymbol("MAIN_BEAN", "entityRoot"));
    // The bean is bound with the declared entity type rather than the runtime type that getSymbol
    // would look up.
    symbols.add(GosuShop.createSymbol("entityRoot", type, bean));

    Map parameters = makeParameters(parametersAsNameValuePairs);
    // error is still null here, so getSymbol binds it with String as its type.
    symbols.add(getSymbol("error", error));
    symbols.add(getSymbol("parameters", parameters));

    return symbols;
  }

  protected static Map makeParameters(NVParam[] parametersAsNameValuePairs) {
    Map parameters = new HashMap();
    // A null array gives an empty map, and when a name repeats, the later value overwrites the
    // earlier one.
    if(parametersAsNameValuePairs != null) {
      for(int i=0; i < parametersAsNameValuePairs.length; i++) {
        NVParam param = parametersAsNameValuePairs[i];
        parameters.put(param.getParamName(), param.getParamValue());
      }
    }
    return parameters;
  }

  protected static ISymbol getSymbol(String symbolName, Object symbolValue) {
    ISymbol symbol;
    // A null value has no runtime type to look up, so String is used as its declared type.
    if(symbolValue==null) {
      symbol = GosuShop.createSymbol(symbolName, JavaTypes.STRING(), symbolValue);
    } else {
      symbol = GosuShop.createSymbol(symbolName, TypeSystem.getFromObject(symbolValue), symbolValue);
    }
    return symbol;
  }

  protected static void executeTemplate(Writer out, String template, List symbols) {
    // A new host on each call keeps symbols from one render out of any other.
    ScriptHost scriptHost = new ScriptHost();
    try {

      if(symbols!=null) {
        // All symbols go into one pushed scope, which the finally block pops even when the
        // template throws.
        scriptHost.pushScope();
        for(Iterator iterator = symbols.iterator(); iterator.hasNext(); ) {
          ISymbol symbol = (ISymbol)iterator.next();
          scriptHost.putSymbol(symbol);
        }
      }

      StringReader templateReader = new StringReader(template);
      scriptHost.executeTemplate(templateReader, out);

    } finally {
      scriptHost.popScope();
    }
  }
}
