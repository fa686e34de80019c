/*
 * Renders a template against one entity, found by entity type name and public ID, and returns the
 * output as a string. The by-name entry point checks that the template file name stays inside the
 * data-extraction config directory, reads the file, and hands its text to the string entry point.
 * The string entry point builds a list of symbols with createSymbols and runs the template over
 * them with executeTemplate, writing into a StringWriter. The template sees four symbols:
 * MAIN_BEAN, entityRoot (the bean), error and parameters (a map of the caller's name/value pairs).
 */
package gw.api.webservice.pl.dataExtraction;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.plugin.script.internal.ScriptHost;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.util.FileUtil;

import gw.api.webservice.exception.SOAPServerException;
import gw.entity.IEntityType;
import gw.lang.GosuShop;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DataExtractionAPIImpl implements DataExtractionAPIBase, DataExtractionRenderer
{
  protected DataExtractionAPIImpl()
  {
  }

  @Override
  @Scriptable (ScriptabilityModifier.ALL)
  public String findEntityAndRenderWithTemplate(
          String entityType,
          String entityId,
          NVParam[] params,
          String template )
  {
    // createSymbols throws IllegalArgumentException for an unknown type or public ID, so nothing
    // is rendered in those cases.
    List symbols = createSymbols(
       entityType,
       entityId,
       params );

    StringWriter out = new StringWriter();
    executeTemplate(out, template, symbols);
    return out.toString();
  }

  @Override
  @Scriptable (ScriptabilityModifier.ALL)
  public String findEntityAndRenderWithTemplateByName( String entityType,
                                                       String entityId,
                                                       NVParam[] parametersAsNameValuePairs,
                                                       String templateFileName )
          throws SOAPServerException
  {
    try
    {
      String template = readTemplateFile( templateFileName );
      return findEntityAndRenderWithTemplate(entityType, entityId, parametersAsNameValuePairs, template);
    }
    catch( IOException e )
    {
      // Any IOException, including the FileNotFoundException from readTemplateFile, reaches the
      // caller only as its message.
      throw new SOAPServerException(e.getMessage());
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  protected static String readTemplateFile( String templateFileName ) throws IOException
  {
    // The name check runs before any directory lookup, so absolute or escaping names never touch
    // the file system.
    if (!isRelativeNameInsideDirectory(templateFileName)) {
      throw new FileNotFoundException("Template file " + templateFileName + " not found");
    }
    VirtualDirectory dir = PLConfigResourceKeys.DATAEXTRACTION_DIR.getDir();
    File templateFile = dir.getFile(templateFileName);

    if (!templateFile.exists()) {
      throw new FileNotFoundException("Template file " + templateFile.getAbsolutePath() + " not found");
    }

    return FileUtil.getContent(templateFile);
  }

  /**
   * Rejects null, absolute names, a leading slash or backslash, and any colon (which also covers
   * drive prefixes). Then walks the segments split on either separator, with ".." lowering the
   * depth and other non-empty segments except "." raising it. For example, "a/../b.gsp" goes 1, 0,
   * 1 and passes, while "a/../../x" reaches -1 and fails.
   */
  private static boolean isRelativeNameInsideDirectory( String name )
  {
    if (name == null || new File(name).isAbsolute()
        || name.startsWith("/") || name.startsWith("\\") || name.indexOf(':') >= 0) {
      return false;
    }
    int depth = 0;
    for (String part : name.split("[/\\\\]")) {
      if (part.equals("..")) {
        if (--depth < 0) {
          return false;
        }
      }
      else if (part.length() > 0 && !part.equals(".")) {
        depth++;
      }
    }
    return true;
  }

  @Scriptable (ScriptabilityModifier.HIDDEN)
  protected static List createSymbols( String entityType,
                                       String entityId,
                                       NVParam[] params )
  {
    String error = null;
    KeyableBean bean;
    List symbols = new ArrayList();
    IEntityType type;

    // The type is looked up by its name string; a null result means no such entity type.
    type = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(entityType);
    if (type == null) {
      throw new IllegalArgumentException("Unknown type: " + entityType);
    }

    bean  = PLDependencies.getCoreFinder().baseFindByPublicId(type, entityId);
    if (bean == null){
      throw new IllegalArgumentException("Unknown bean of type " + entityType + " with id " + entityId);
    }

    // MAIN_BEAN holds the string "entityRoot", which is the name of the variable that holds the
    // bean, not the bean itself.
    symbols.add(getSymbol("MAIN_BEAN", DataExtractionAPIBase.ENTITY_ROOT_NAME));
    symbols.add(GosuShop.createSymbol(DataExtractionAPIBase.ENTITY_ROOT_NAME, type, bean));

    Map parameters = makeParameters(params);

    // error is always null here, so getSymbol gives it the String type.
    symbols.add(getSymbol("error", error));
    symbols.add(getSymbol("parameters", parameters));

    return symbols;
  }


  @Scriptable (ScriptabilityModifier.HIDDEN)
  protected static Map makeParameters( NVParam[] params )
  {
    // Null params gives an empty map; with duplicate names, the later entry overwrites the earlier
    // one.
    Map parameters = new HashMap();
    if (params != null) {
      for (int i=0; i<params.length; i++) {
        NVParam param = params[i];
        parameters.put(param.getParamName(), param.getParamValue());
      }
    }
    return parameters;
  }


  @Scriptable (ScriptabilityModifier.HIDDEN)
  protected static ISymbol getSymbol( String symbolName, Object symbolValue )
  {
    ISymbol symbol;
    // A null value has no runtime type to inspect, so it is typed as String.
    if (symbolValue == null) {
      symbol = GosuShop.createSymbol( symbolName, IJavaType.STRING, symbolValue );
    }
    else {
      symbol = GosuShop.createSymbol( symbolName, TypeSystem.getFromObject(symbolValue), symbolValue );
    }
    return symbol;
  }


  @Scriptable (ScriptabilityModifier.HIDDEN)
  protected static void executeTemplate(
          Writer out,
          String template,
          List symbols )
  {
    // A fresh ScriptHost is made on each call, so no symbols carry over between renders.
    ScriptHost scriptHost = new ScriptHost();
    try
    {
      if( symbols != null )
      {
        scriptHost.pushScope( );
        for( final Object element : symbols )
        {
          // Every element must be an ISymbol, or this cast throws ClassCastException.
          ISymbol symbol = (ISymbol)element;
          scriptHost.putSymbol( symbol );
        }
      }

      StringReader templateReader = new StringReader( template );
      scriptHost.executeTemplate(templateReader, out);
    }
    finally
    {
      // Runs even when the template throws.
      scriptHost.popScope( );
    }
  }
}
