package gw.plugin.email;

import com.elnovio.modules.file.SingleDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.plugin.email.internal.XMLEmailTemplateDescriptor;
import com.elnovio.util.xml.XMLCodec;
import com.elnovio.util.xml.XMLObjectSerializerRegistry;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

/**
 * A static utility class to work in Gosu with the default file-based implementation of the IEmailTemplateSource
 * plugin.  Custom implementation of IEmailTemplateSource can ignore these methods.
 */
@PublishInGosu
public class EmailConfigUtil
{
  /**
   * Registers the descriptor class with the XML serializer registry once, at class load, so that
   * parse can turn an "emailtemplate-descriptor" element into an object.
   */
  static
  {
    XMLObjectSerializerRegistry.register(XMLEmailTemplateDescriptor.class);
  }

  /**
   * Only static members are used, so no instance is ever created.
   */
  private EmailConfigUtil()
  {
  }

  /**
   * Get the full directory that email templates are stored in, based on the default template directory or a given
   * subpath of that.  This should be used to render a template to a file, whether it will use gosu templating or
   * it will be sent verbatim.
   *
   * @param rootDirPath The root path
   * @param path A subdirectory path to get the template directory for, or null to get the root template directory
   * @return The directory that the template will be stored in.
   */
  @Scriptable
  public static File getTemplateDirectory(String rootDirPath, String path)
  {
    // A null, empty or whitespace-only path falls back to the configured backing directory, and
    // rootDirPath is then ignored.
    if ((path != null) && (path.trim().length() > 0))
    {
      return new File(rootDirPath, path);
    }
    else
    {
      return getEmailTemplatesBackingDir();
    }
  }

  @Scriptable
  public static File getEmailTemplatesBackingDir() {
    SingleDirectory dir = PLConfigResourceKeys.EMAIL_TEMPLATES.getDir();
    return dir.getBackingDir();
  }

  /**
   * Get the full directory that email descriptors are stored in, based on the default descriptor directory or a given
   * subpath of that (so descriptors can be separated by product or locale or whatever).  Corresponds with the email
   * template directory.
   *
   * @param rootDirPath The root path
   * @param path A subdirectory path to get the descriptors directory for, or null to get the root descriptors directory
   * @return The directory that the email descriptors for this path will be stored in.
   */
  @Scriptable
  public static File getDiscriptorDirectory(String rootDirPath, String path)
  {
    // Same rule as getTemplateDirectory: a blank path ignores rootDirPath and uses the configured
    // descriptors directory.
    if ((path != null) && (path.trim().length() > 0))
    {
      return new File(rootDirPath, path);
    }
    else
    {
      SingleDirectory dir = PLConfigResourceKeys.EMAIL_DESCRIPTORS.getDir();
      return dir.getBackingDir();
    }
  }

  /**
   * Parse an XML email template file into an email template descriptor.
   *
   * @param reader The reader to read from.
   * @return An IEmailTemplateDescriptor with the information from the XML file.
   * @throws IOException If there is an error reading the file.
   */
  @Scriptable
  public static IEmailTemplateDescriptor parse(Reader reader) throws IOException
  {
    XMLCodec codec = new XMLCodec(reader);
    // The cast throws ClassCastException if the element is read as a type that does not implement
    // IEmailTemplateDescriptor.
    return (IEmailTemplateDescriptor) codec.readObjectElement("emailtemplate-descriptor");
  }

  /**
   * Get a forward-slashified absolute path for a file, based on where it might be rooted.
   *
   * @param path The file path.
   * @param rootPath The root path.
   * @return The canonical path with forward slashes.
   * @see EmailConfigUtil#forwardSlashify
   */
  @Scriptable
  public static String getAbsolutePath(String path, String rootPath)
  {
    String retVal;
    // The path counts as absolute when it starts with a slash or backslash, or when its second
    // character is a colon, as in "C:\mail". Otherwise it is joined to rootPath, so rootPath
    // "/app" and path "t/a.txt" give "/app/t/a.txt".
    if (path.startsWith("\\") || path.startsWith("/") || ((path.length() > 1) && (path.charAt(1) == ':')))
    {
      retVal = path;
    }
    else
    {
      retVal = rootPath + File.separator + path;
    }
    try
    {
      // Canonicalizing resolves "." and ".." segments; its IOException is rethrown unchecked so
      // Gosu callers need no handler.
      retVal = new File(retVal).getCanonicalPath();
    }
    catch (IOException e)
    {
      throw new RuntimeException("Could not get absolute path from relative path: " + path, e);
    }
    return forwardSlashify(retVal);
  }

  /**
   * Convert all backslashes in a string to forward slashes.
   *
   * @param url The text to convert.
   * @return A copy of the text with slashes replaced with forward slashes.
   */
  @Scriptable
  public static String forwardSlashify(String url)
  {
    // replaceAll takes a regex, and "\\\\" in source is the regex \\, which matches one backslash:
    // "C:\a\b" becomes "C:/a/b".
    return url.replaceAll("\\\\", "/");
  }
}
