package com.elnovio.pl.plugin.email.internal;

import com.elnovio.commons.file.FileBlock;
import com.elnovio.modules.file.Directory;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.plugin.InitializablePlugin;

import gw.document.TemplatePluginUtils;
import gw.i18n.ILocale;
import gw.plugin.email.EmailConfigUtil;
import gw.plugin.email.IEmailTemplateDescriptor;
import gw.plugin.email.IEmailTemplateSource;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An implementation of IEmailTemplateSource that looks at a local template
 * directory.
 * 
 */
public class LocalEmailTemplateSource implements InitializablePlugin, IEmailTemplateSource
{
  ////////////////////////////////////////////////////////////////////////////
  // --- CONSTANTS
  ////////////////////////////////////////////////////////////////////////////
  /**
   * The template suffix for a template descriptor.
   */
  public static final String DESCRIPTOR_SUFFIX = ".descriptor";

  /**
   * The parameter name that indicates where to find email templates.
   */
  private static final String TEMPLATES_PATH = "templates.path";

  /**
   * The parameter name that indicates where to find email template descriptors.
   */
  private static final String DESCRIPTORS_PATH = "descriptors.path";

  ////////////////////////////////////////////////////////////////////////////
  // --- MEMBERS
  ////////////////////////////////////////////////////////////////////////////

  /**
   * The directory where a email template can be found.
   */
  private Directory _templateDir;

  /**
   * The URL where an email template can be found.
   */
  private String _templateURL;

  /**
   * The directory where a email template descriptor can be found.
   */
  private Directory _descriptorDir;

  //-----------------------------------------------------------------------
  // InitializablePlugin
  //-----------------------------------------------------------------------

  /**
   * Set the parameters for this plugin.
   * 
   * @param params      A map containing the parameters for this plugin.
   */
  public void setParameters(Map params)
  {
    // Relative templates.path and descriptors.path values are resolved against root.dir.
    String rootDir = (String) params.get("root.dir");

    // An explicit templates.path takes precedence over the configured email templates resource.
    if (params.containsKey(TEMPLATES_PATH))
    {
      File templateDir = new File(getAbsolutePath((String) params.get(TEMPLATES_PATH), rootDir));
      _templateDir = new VirtualDirectory(new File[] {templateDir});
      // Components are read through this URL; a file: URL sends reads back to _templateDir.
      _templateURL = TemplatePluginUtils.getUrlFromPath(templateDir.getAbsolutePath(), rootDir);
    }
    else
    {
      _templateDir = PLConfigResourceKeys.EMAIL_TEMPLATES.getDir();
      _templateURL = TemplatePluginUtils.getUrlFromPath("", PLConfigResourceKeys.EMAIL_TEMPLATES.getPath());
    }
    // Descriptor names are listed from this directory, while getEmailTemplate reads each
    // descriptor through the template URL or _templateDir.
    if (params.containsKey(DESCRIPTORS_PATH))
    {
      File descriptorDir = new File(getAbsolutePath((String) params.get(DESCRIPTORS_PATH), rootDir));
      _descriptorDir = new VirtualDirectory(new File[] {descriptorDir});
    }
    else
    {
      _descriptorDir = PLConfigResourceKeys.EMAIL_DESCRIPTORS.getDir();
    }
  }

  //-----------------------------------------------------------------------
  // IEmailTemplateSource
  //-----------------------------------------------------------------------

  /**
   * Get a collection of email templates for a certain topic and keywords.
   * 
   * @param  strTopic  The topic to use for finding templates.
   * @param  keywords  The keywords to match.
   * @return           An array of matching email templates, sorted.
   */
  public IEmailTemplateDescriptor[] getEmailTemplates(String strTopic, String[] keywords)
  {
    List<String>  files = getEmailTemplates();
    ArrayList list = new ArrayList();
    int           iDescriptorSuffixLength = DESCRIPTOR_SUFFIX.length();

    for(int i=0; i < files.size(); i++) {
      String             fileName = files.get(i);
      // Strips the suffix by length, e.g. "notice.txt.descriptor" gives "notice.txt". This works
      // for any letter case because the suffix check in getEmailTemplates() ignores case.
      String strSansDescriptor = fileName.substring(0, fileName.length() - iDescriptorSuffixLength);
      IEmailTemplateDescriptor template = getEmailTemplate(strSansDescriptor);

      // A null or empty topic matches every topic. The keyword match always applies.
      if(template != null &&
          (strTopic == null || strTopic.length() == 0 || template.getTopic().equals(strTopic)) &&
          TemplatePluginUtils.match(template.getKeywords(), keywords)) {
        list.add(template);
      }
    }

    // Orders by each descriptor's compareTo, which for XMLEmailTemplateDescriptor is by name.
    Collections.sort(list);

    return (IEmailTemplateDescriptor[]) (IEmailTemplateDescriptor[]) list.toArray(new IEmailTemplateDescriptor[list.size()]);
  }

  /**
   * Get a collection of email templates for a certain locale and topic.
   *
   * @param  locale        The locale to use for finding templates.
   * @param  valuesToMatch A map containing values to match on when finding
   *                         templates.
   * @return               An array of email templates.
   */
  public IEmailTemplateDescriptor[] getEmailTemplates(ILocale locale, Map valuesToMatch)
  {
    // Only the "topic" and "keywords" entries are used; the locale is ignored.
    return getEmailTemplates((String) valuesToMatch.get("topic"),
      TemplatePluginUtils.coerceToStringArray(valuesToMatch.get("keywords")));
  }


  /**
   * Get an email template with a certain filename.
   * 
   * @param  strTemplateFilename  An email template filename.
   * @return                      The email template with that filename, or
   *                              null if there is none.
   */
  public IEmailTemplateDescriptor getEmailTemplate(String strTemplateFilename)
  {
    // Make sure filename is specified
    if (strTemplateFilename == null || strTemplateFilename.length() == 0)
    {
      return null;
    }

    // The template itself must exist
    if (!existsEmailTemplate(strTemplateFilename))
    {
      return null;
    }

    // Any failure, including a parse error, is rethrown as a RuntimeException that carries only
    // the message.
    try
    {
      BufferedReader descriptorReader = null,
                     emailTemplateReader = null;
      try
      {
        String strDescriptorId = strTemplateFilename + DESCRIPTOR_SUFFIX;

        InputStream is = getEmailTemplateComponentAsStream(strDescriptorId);
        descriptorReader = new BufferedReader(StreamUtil.getInputStreamReader(is));
        IEmailTemplateDescriptor descriptor = EmailConfigUtil.parse(descriptorReader);
        descriptor.setFilename(strTemplateFilename);

        // Read email template into descriptor
        InputStream emailTemplateIS = getEmailTemplateComponentAsStream(strTemplateFilename);
        emailTemplateReader = new BufferedReader(StreamUtil.getInputStreamReader(emailTemplateIS));
        char[] cbuf = new char[512];
        StringBuffer strbuf = new StringBuffer();
        // Reads in 512-character chunks until read returns -1 at end of stream.
        for(int iLen; (iLen = emailTemplateReader.read(cbuf, 0, cbuf.length)) > 0; )
        {
          strbuf.append(cbuf, 0, iLen);
        }
        descriptorReader.close();

        descriptor.setBody(strbuf.toString());

        return descriptor;
      }
      finally
      {
        // Closes both readers even when reading fails part way; either may still be null at that
        // point.
        StreamUtil.close(new Closeable[] {descriptorReader, emailTemplateReader});
      }
    }
    catch(Throwable t)
    {
      // Something is broken
      throw new RuntimeException(t.getMessage());
    }
  }


  /**
   * Get an email template with a certain filename; the locale is ignored.
   * 
   * @param  locale               A locale.
   * @param  strTemplateFilename  An email template filename.
   * @return                      The email template with that filename.
   */
  public IEmailTemplateDescriptor getEmailTemplate(ILocale locale,
    String strTemplateFilename)
  {
    return (getEmailTemplate(strTemplateFilename));
  }

  /**
   * Check for existance of an email template.
   * 
   * @param  strFileName A filename.
   * @return             true if there is an email template with a certain filename.
   */
  public boolean existsEmailTemplate(String strFileName)
  {
    return _templateDir.getFile(strFileName).exists();
  }

  //-----------------------------------------------------------------------
  // Implementation methods
  //-----------------------------------------------------------------------

  /**
   * Get an email template component (e.g., descriptor, mime part, etc.).
   * 
   * @param  strTemplateComponent    A template component, e.g., descriptor, mime
   *                  part, etc.
   * @return            An email template component with a certain component name.
   * @throws IOException
   */
  private InputStream getEmailTemplateComponentAsStream(String strTemplateComponent) throws IOException
  {
    String url = getEmailTemplateURL(strTemplateComponent);
    // For file: URLs the file is opened directly from _templateDir. Other schemes are opened as a
    // URL after their spaces are encoded.
    if (url.toLowerCase().startsWith("file:")) {
      return new FileInputStream(_templateDir.getFile(strTemplateComponent));
    } else {
      url = TemplatePluginUtils.encodeSpaces(url);
      return new URL(url).openStream();
    }
  }

  /**
   * Get the URL of an email template component, e.g., descriptor, mime part,
   * etc.
   * 
   * @param  strFileName An email template filename.
   * @return             The URL of an email template component, e.g.,
   *                     descriptor, mime part, etc.
   */
  private String getEmailTemplateURL(String strFileName)
  {
    // Always joins with '/', so "notice.txt" under "file:/t" gives "file:/t/notice.txt".
    return _templateURL + '/' + strFileName;
  }

  /**
   * Get the names of all descriptor files in the descriptor directory.
   * 
   * @return  a list of descriptor file names.
   */
  private List<String> getEmailTemplates()
  {
    final List<String> files = new ArrayList<String>();

    _descriptorDir.eachFile(new FileBlock()
    {
      public void run(File file)
      {
        if (file.getName().toLowerCase().endsWith(DESCRIPTOR_SUFFIX))
        {
          files.add(file.getName());
        }
      }
    });
    return files;
  }

  /**
   * Given a potentially relative path, return a fully qualified absolute path
   */
  private static String getAbsolutePath(String path, String rootPath)
  {
    String retVal = path;
    // Treated as absolute if it starts with a slash or backslash, or has a drive letter such as
    // "C:".
    if (path.startsWith("\\") || path.startsWith("/") || (path.length() > 1 && path.charAt(1) == ':'))
    {
      retVal = path;
    }
    else
    {
      // e.g. root "/opt/app" and path "conf/email" give "/opt/app/conf/email", which is then made
      // canonical.
      retVal = rootPath + File.separator + path;
    }

    try
    {
      retVal = new File(retVal).getCanonicalPath();
    }
    catch (IOException e)
    {
      throw new RuntimeException("Could not get absolute path from relative path: " + path, e);
    }
    // e.g. "C:\app\email" becomes "C:/app/email", so the result can be used in URL syntax.
    return forwardSlashify(retVal);
  }
  
  /**
   * Change windows path to forward slash url syntax
   * 
   * @param url
   */
  private static String forwardSlashify(String url)
  {
    // The regex "\\\\" matches a single backslash.
    return url.replaceAll("\\\\", "/");
  }

}
