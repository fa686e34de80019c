/*
 * Resolves the directories and parameters that document plugins rely on, and checks that their
 * configuration stays consistent. Template and descriptor lookups use a subdirectory of the
 * caller's root when given a non-blank path, otherwise the configured document resource directory.
 * Relative file paths are joined to a root, made canonical and given forward slashes. Validation
 * compares the content-source and metadata-source plugin parameters, and stores the first plugin
 * implementation name in a system parameter so a later change can be detected.
 */
package gw.plugin.document;

import com.elnovio.modules.file.LocalizedVirtualDirectory;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginContainer;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.server.ParameterAccess;

import entity.User;

import gw.api.system.PLLoggerCategory;
import gw.api.webservice.messagingTools.MessagingToolsImpl;
import gw.lang.PublishInGosu;
import gw.pl.util.ServletProperties;
import gw.transaction.Transaction;

import java.io.File;
import java.io.IOException;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;

@PublishInGosu
public class DocumentConfigUtil {

  private DocumentConfigUtil() {
  }

  /**
   * ensureExists creates the metadata folder under the webapp temp directory on first use and
   * returns it on every call.
   */
  public static TDirectory getMetadataDir() throws TIoException {
    VirtualDirectory dir = new VirtualDirectory(ServletProperties.getWebappContextTempDir());
    File metadataDir = dir.getFile("metadata").getAbsoluteFile();
    TDirectory directory = TFileFactory.physicalDir(metadataDir);
    return directory.ensureExists();
  }

  public static TDirectory getTemplateDirectory(TDirectory rootDir, String path) {
    // A null, empty or whitespace-only path, such as "  ", ignores rootDir and falls back to the
    // configured templates directory.
    if (path != null && path.trim().length() > 0) {
      return rootDir.dir(path);
    }
    else {
      return getDocumentTemplatesBackingDir();
    }
  }

  /**
   * Same rule as the TDirectory overload, but it starts from a root path string and returns a
   * java.io.File.
   */
  public static File getTemplateDirectory(String rootDirPath, String path) {
    if (path != null && path.trim().length() > 0) {
      return new TFileFactory().dir(rootDirPath).dir(path).toJavaFile();
    }
    else {
      return getDocumentTemplatesBackingDir().toJavaFile();
    }
  }

  public static LocalizedVirtualDirectory getVirtualDirectory(){
    return PLConfigResourceKeys.DOCUMENT_TEMPLATES.getDir();
  }

  public static TDirectory getDocumentTemplatesBackingDir() {
    return TFileFactory.physicalDir(PLConfigResourceKeys.DOCUMENT_TEMPLATES.getDir().resolveTopFilesThatExist());
  }

  public static TDirectory getDiscriptorDirectory(TDirectory rootDir, String path) {
    // Descriptors follow the template rule: a non-blank path is taken under rootDir, otherwise the
    // configured descriptors directory is used.
    if (path != null && path.trim().length() > 0) {
      return rootDir.dir(path);
    }
    else {
      return TFileFactory.physicalDir(PLConfigResourceKeys.DOCUMENT_DESCRIPTORS.getDir().resolveTopFilesThatExist());
    }
  }

  public static File getDiscriptorDirectory(String rootDirPath, String path) {
    if (path != null && path.trim().length() > 0) {
      return new TFileFactory().dir(rootDirPath).dir(path).toJavaFile();
    }
    else {
      return TFileFactory.physicalDir(PLConfigResourceKeys.DOCUMENT_DESCRIPTORS.getDir().resolveTopFilesThatExist()).toJavaFile();
    }
  }

  public static String getAbsolutePath(String path, String rootPath) {
    String retVal;
    // A path counts as absolute when it starts with a slash or backslash or has a colon at index
    // 1, as in "C:\docs". Otherwise it is joined to rootPath, or to the plugin container's Gosu
    // temp directory when rootPath is null.
    if (path.startsWith("\\") || path.startsWith("/") || (path.length() > 1 && path.charAt(1) == ':')) {
      retVal = path;
    } else {
      if(rootPath == null) rootPath = PluginContainer.getTempDir("Gosu");
      retVal = rootPath + File.separator + path;
    }
    try {
      // Canonicalizing removes "." and ".." segments; an IOException becomes an unchecked
      // exception that names the original path.
      retVal = (new File(retVal)).getCanonicalPath();
    } catch (IOException e) {
      throw new RuntimeException("Could not get absolute path from relative path: " + path, e);
    }
    return forwardSlashify(retVal);
  }

  public static String forwardSlashify(String url) {
    // replaceAll takes a regex, so the four source backslashes match one literal backslash;
    // "C:\a\b" becomes "C:/a/b".
    return url.replaceAll("\\\\", "/");
  }

  public static String getProperty(String prop) {
    PluginDef idcsPluginDef = PLDependencies.getPluginConfig().getPluginDef("IDocumentContentSource");

    // A parameter that is not set yields null.
    return idcsPluginDef.getParams().get(prop);
  }

  public static void validateSharedConfig(String[] properties) {
    PluginDef idmsPluginDef = PLDependencies.getPluginConfig().getPluginDef("IDocumentMetadataSource");
    PluginDef idcsPluginDef = PLDependencies.getPluginConfig().getPluginDef("IDocumentContentSource");
    // Only the content source's enabled flag is checked here; the metadata source definition is
    // read either way.
    if (!idcsPluginDef.isEnabled()) {
      throw new RuntimeException("If IDMS enabled, then a compatible IDCS should also be enabled");
    }
    StringBuilder sb = new StringBuilder();
    for (String prop : properties) {
      String idcsPropValue = idcsPluginDef.getParams().get(prop);
      String idmsPropValue = idmsPluginDef.getParams().get(prop);
      // Null-aware comparison: a parameter mismatches when exactly one side is null, or when both
      // are set and differ, for example "x" against null.
      if (idcsPropValue != null ? !idcsPropValue.equals(idmsPropValue) : idmsPropValue != null) {
        sb.append(prop).append(",");
      }
    }
    // Every mismatched name is gathered first, so one exception lists all differing parameters,
    // each followed by a comma.
    if (sb.length() != 0) {
      throw new RuntimeException("The IDCS and IDMS configuration does not match on parameters " + sb.toString());
    }
  }

  public static void validateSamePluginImpl(String interfaceName, String pluginName) {
    ParameterAccess parameterAccess = PLDependencies.getParameterAccess();
    // For interfaceName "IDocumentContentSource" the stored parameter is
    // "IDocumentContentSource_Impl".
    String paramName = interfaceName + "_Impl";
    String previous = parameterAccess.getParameterString(paramName, null);
    // On first use the name is written in a new bundle on another thread that is joined before
    // returning; any failure there is swallowed, so the parameter may stay unset.
    if (previous == null) {
      try {
        // Record the plugin in a new bundle on a separate thread and wait for it
        Thread thread = new Thread(() -> Transaction.runWithNewBundle(b ->
                parameterAccess.setParameterString(b,paramName, pluginName), (User.util.getUnrestrictedUser())));
        thread.start();
        thread.join();
      } catch (Throwable t) {
      }
    } else if (!previous.equals(pluginName)) {
      // A different stored name throws only in production mode; other server modes just log a
      // warning and continue.
      if (PLDependencies.getServerMode().isProduction()) {
        throw new RuntimeException("The plugin can not be changed once they have accessed the database previous="+previous +" attempting to use="+pluginName);
      }
      PLLoggerCategory.DOCUMENT_ADAPTER_PLUGIN.warn("The plugin should not be changed once they have accessed the database previous="+previous +" attempting to use="+pluginName);
    }
  }

  public static boolean isDestinationEnabled(int id) {
    // Returns true when looking up the destination's external configuration succeeds; any
    // Throwable, whatever its cause, yields false.
    try {
      (new MessagingToolsImpl() {
      }).getMessagingHelper().getExternalConfiguration(id);
      return true;
    } catch (Throwable t) {
      return false;
    }
  }
}
