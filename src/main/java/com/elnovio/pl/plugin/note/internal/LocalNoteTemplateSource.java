package com.elnovio.pl.plugin.note.internal;

import com.elnovio.commons.file.FileBlock;
import com.elnovio.modules.file.Directory;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.plugin.InitializablePlugin;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.util.ExceptionUtil;

import gw.document.TemplatePluginUtils;
import gw.i18n.ILocale;
import gw.plugin.note.INoteTemplateDescriptor;
import gw.plugin.note.INoteTemplateSerializer;
import gw.plugin.note.INoteTemplateSource;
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
 * Default implementation of the INoteTemplateSource interface.  This plugin exposes a set of configured notes.
 * It cannot add new notes or modify existing ones.
 * <p/>
 * Both a template file and a descriptor file are used to describe notes.  Descriptor files end in ".descriptor" and
 * contain metadata (topic, type, and subject) about the note.  Template files contain the contents of the note.
 */
public class LocalNoteTemplateSource implements InitializablePlugin, INoteTemplateSource
{
  //------------------------------------------------------------------------
  //                         Constants
  //------------------------------------------------------------------------
  //   Public Constants
  //------------------------------------------------------------------------
  public final static String DESCRIPTOR_SUFFIX = ".descriptor";

  //------------------------------------------------------------------------
  //   Private Constants
  //------------------------------------------------------------------------
  private static final String TEMPLATES_PATH   = "templates.path";
  private static final String DESCRIPTORS_PATH = "descriptors.path";


  //------------------------------------------------------------------------
  //                          Member Variables
  //------------------------------------------------------------------------
  //   Private Member Variables
  //------------------------------------------------------------------------
  private Directory _templateDir;
  private String    _templateURL;
  private Directory _descriptorDir;

  // --------------------------------------------------------------------------
  //                       Public Entry Points
  // --------------------------------------------------------------------------
  //   Public Methods
  // --------------------------------------------------------------------------

  public void setParameters(Map params)
  {
    // root.dir is used only to resolve relative template and descriptor paths and to build the
    // template URL.
    String rootDir = (String) params.get("root.dir");

    //
    // If the templates path is provided then use that local resource
    // directory.  Otherwise provide the configured note templates
    //
    if(params.containsKey(TEMPLATES_PATH))
    {
      // A relative templates.path is resolved under root.dir, and the result is canonical and uses
      // forward slashes.
      File templateDir = new File(getAbsolutePath((String) params.get(TEMPLATES_PATH), rootDir));

      _templateDir = new VirtualDirectory(new File[] { templateDir });
      // Templates are read through this URL or _templateDir; descriptors are read from
      // _descriptorDir.
      _templateURL    = TemplatePluginUtils.getUrlFromPath(templateDir.getAbsolutePath(), rootDir);
    }
    else
    {
      _templateDir = PLConfigResourceKeys.NOTE_TEMPLATES.getDir();
      // With no templates.path, the configured note templates resource supplies both the directory
      // and the base URL.
      _templateURL = TemplatePluginUtils.getUrlFromPath("", PLConfigResourceKeys.NOTE_TEMPLATES.getPath());
    }

    //
    // If the descriptors path is not provided then provide the configured note descriptors.  Otherwise
    // use the local resource directory
    //
    if (params.containsKey(DESCRIPTORS_PATH))
    {
      File descriptorDir = new File(getAbsolutePath((String) params.get(DESCRIPTORS_PATH), rootDir));
      // The descriptor directory is listed to find template names, and each descriptor is read
      // from it.
      _descriptorDir = new VirtualDirectory(new File[] { descriptorDir });
    }
    else
    {
      _descriptorDir = PLConfigResourceKeys.NOTE_DESCRIPTORS.getDir();
    }
  }

  public INoteTemplateDescriptor[] getNoteTemplates(final String strTopic,
                                                    final String strType,
                                                    final String strLOB,
                                                    final String[] keywords)
  {
    // Every entry ends in ".descriptor", ignoring case, so removing that many characters below
    // always leaves the template name.
    List<String> files = getNoteTemplates();
    ArrayList list = new ArrayList();

    int iDescriptorSuffixLength = DESCRIPTOR_SUFFIX.length();
    for(int i=0; i<files.size(); i++)
    {
      String fileName  = files.get(i);
      // For example, "welcome.txt.descriptor" gives "welcome.txt", which is then used as the
      // template file name.
      String strSansDescriptor   = fileName.substring(0, fileName.length() - iDescriptorSuffixLength);
      INoteTemplateDescriptor template = getNoteTemplate(strSansDescriptor);
      if (template == null)
        continue;

      //
      // Check for a match against lob, topic, type, keywords
      //
      if (TemplatePluginUtils.match(template.getLobTypes(), new String[]{strLOB}))
        if (strTopic == null || strTopic.length() == 0 || template.getTopic().equals(strTopic))
          if (strType == null || strType.length() == 0 || template.getType().equals(strType))
            if (TemplatePluginUtils.match(template.getKeywords(), keywords))
              list.add(template);
    }

    // Sorts by descriptor name through XMLNoteTemplateDescriptor.compareTo, so results come back
    // in name order whatever the directory order.
    Collections.sort(list);
    return (INoteTemplateDescriptor[]) list.toArray(new INoteTemplateDescriptor[list.size()]);
  }

  public INoteTemplateDescriptor[] getNoteTemplates(ILocale locale, Map valuesToMatch)
  {
    // A missing key gives null, which for topic and type means no filter; the locale plays no part
    // in matching.
    return getNoteTemplates((String) valuesToMatch.get("topic"),
                            (String) valuesToMatch.get("type"),
                            (String) valuesToMatch.get("lob"),
                            TemplatePluginUtils.coerceToStringArray(valuesToMatch.get("keywords")));
  }

  public INoteTemplateDescriptor getNoteTemplate(String strTemplateFilename)
  {
    // A null or empty name, or one with no file in the templates directory, yields null without
    // opening the descriptor.
    if (strTemplateFilename == null || strTemplateFilename.length() == 0 || !existsNoteTemplate(strTemplateFilename))
      return null;

    InputStream       descriptorStream = null;
    InputStream       templateStream   = null;
    BufferedReader    descriptorReader = null;
    BufferedReader    templateReader   = null;

    try
    {
      // The descriptor sits in the descriptors directory under the template's name plus ".descriptor".
      String strDescriptorId = strTemplateFilename + DESCRIPTOR_SUFFIX;
      descriptorStream = new FileInputStream(_descriptorDir.getFile(strDescriptorId));
      descriptorReader = new BufferedReader(StreamUtil.getInputStreamReader(descriptorStream));

      //
      // Fill descriptor
      //
      INoteTemplateSerializer serializer = PLDependencies.getPluginConfig().getPlugin(INoteTemplateSerializer.class);
      INoteTemplateDescriptor  descriptor = serializer.read(descriptorReader);
      descriptor.setFilename(strTemplateFilename);

      //
      // Fill body
      //
      templateStream = getNoteTemplateComponentAsStream(strTemplateFilename);
      templateReader = new BufferedReader(StreamUtil.getInputStreamReader(templateStream));

      char[] buffer = new char[512];
      StringBuffer strbuf = new StringBuffer();
      // read returns -1 at end of stream, and a buffer of non-zero length never gives 0, so the
      // loop ends only at end of input.
      for (int iLen = templateReader.read(buffer, 0, buffer.length); iLen > 0; iLen = templateReader.read(buffer, 0, buffer.length))
        strbuf.append(buffer, 0, iLen);

      // The template file contents replace any body attribute read from the descriptor XML.
      descriptor.setBody(strbuf.toString());
      return descriptor;
    }
    catch (Throwable t)
    {
      // Any failure, including a missing descriptor or a serializer error, is rethrown as
      // unchecked with the original message.
      throw new RuntimeException(t.getMessage());
    }
    finally
    {
      try
      {
        // Streams are closed first, and the readers are closed in the nested finally, so their
        // close still runs if closing a stream throws.
        StreamUtil.close(new Closeable[] { descriptorStream, templateStream });
      }
      catch(IOException e)
      {
        ExceptionUtil.throwUnchecked(e);
      }
      finally
      {
        try
        {
          StreamUtil.close(new Closeable[] { descriptorReader, templateReader });
        }
        catch(IOException e)
        {
          ExceptionUtil.throwUnchecked(e);
        }
      }
    }
  }

  public INoteTemplateDescriptor getNoteTemplate(ILocale locale, String strTemplateFilename)
  {
    // The locale is ignored; lookup is by file name only.
    return getNoteTemplate(strTemplateFilename);
  }

  public boolean existsNoteTemplate(String strFileName)
  {
    // Existence is checked only in the templates directory, not the descriptor directory.
    return _templateDir.getFile(strFileName).exists();
  }

  // Opens a note template located in the templates directory
  private InputStream getNoteTemplateComponentAsStream(String strTemplateComponent) throws IOException
  {
    String url = getNoteTemplateURL(strTemplateComponent);
    // The "file:" check ignores case; file URLs are read directly from _templateDir, and other
    // schemes such as classpath resources go through URL.openStream.
    if (url.toLowerCase().startsWith("file:"))
    {
      return new FileInputStream(_templateDir.getFile(strTemplateComponent));
    }
    else
    {
      url = TemplatePluginUtils.encodeSpaces(url);

      // for classpath resource
      return new URL(url).openStream();
    }
  }

  private String getNoteTemplateURL(String strFileName)
  {
    // For example, a base of "file:/opt/app/notes" and "a.txt" give "file:/opt/app/notes/a.txt".
    return _templateURL + '/' + strFileName;
  }

  /**
   * @return  A list of the descriptor file names found in the descriptors directory
   */
  private List<String> getNoteTemplates()
  {
    final List<String> files = new ArrayList<String>();
    //noinspection AnonymousInnerClassMayBeStatic
    _descriptorDir.eachFile(new FileBlock() {
      public void run(File file)
      {
        // Only names are collected, not paths, and the suffix test ignores case.
        if (file.getName().toLowerCase().endsWith(DESCRIPTOR_SUFFIX)) {
          files.add(file.getName());
        }
      }
    });

    return files;
  }

  private static String getAbsolutePath(String path, String rootPath)
  {
    String retVal  = path;
    // A path counts as absolute if it starts with a slash, a backslash, or a drive letter such as
    // "C:"; otherwise it is joined under rootPath.
    if (!path.startsWith("\\") && !path.startsWith("/") && !(path.length() > 1 && path.charAt(1) == ':'))
    {
      retVal = rootPath + File.separator + path;
    }
    else
    {
      retVal = path;
    }

    try
    {
      retVal = new File(retVal).getCanonicalPath();
    }

    catch(IOException e)
    {
      throw new RuntimeException("Could not get absolute path from relative path: " + path, e);
    }

    // For example, "C:\gw\notes" becomes "C:/gw/notes", so the value can be used in URLs.
    return forwardSlashify(retVal);
  }

  private static String forwardSlashify(String url)
  {
    return url.replaceAll("\\\\", "/");
  }
}
