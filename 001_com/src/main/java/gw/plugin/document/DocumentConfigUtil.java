package gw.plugin.document;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.util.ServletProperties;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.io.File;
import java.io.IOException;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;

@PublishInGosu
public class DocumentConfigUtil
{
  private DocumentConfigUtil()
  {
    // consists only of static methods, can't be instantiated
  }
  
  @Scriptable
  public static TDirectory getMetadataDir() throws TIoException
  {
    // Resolved under the webapp context temp dir and made absolute before being wrapped as a
    // physical directory.
    VirtualDirectory dir = new VirtualDirectory( new File[]{ServletProperties.getWebappContextTempDir()} );
    File metadataDir = dir.getFile( "metadata" ).getAbsoluteFile();
    TDirectory directory = TFileFactory.physicalDir( metadataDir );
    // ensureExists creates the directory when absent, so callers receive an existing directory;
    // failures surface as TIoException.
    return directory.ensureExists();
  }
  
  /**
   * Given a root directory (TDirectory) and a relative path (String) returns an TDirectory instance pointing to
   * that relative path under the root, or the document templates backing directory if the path is empty
   */
  @Scriptable
  public static TDirectory getTemplateDirectory( TDirectory rootDir, String path )
  { 
    // Whitespace-only paths count as empty, but a non-blank path is used untrimmed, so " docs"
    // keeps its leading space.
    if ( path != null && path.trim().length() > 0 )
    {
      return rootDir.dir( path );
    }
    else
    {
      return getDocumentTemplatesBackingDir();
    }
  }
  
  /**
   * Given a root path (String) and a relative path (String) returns a File pointing to that relative path
   * under the root, or the document templates backing directory if the path is empty
   */
  @Scriptable
  public static File getTemplateDirectory( String rootDirPath, String path )
  { 
    if ( path != null && path.trim().length() > 0 )
    {
      // Unlike the TDirectory overload, the root here is a path string resolved through a new
      // TFileFactory.
      return new TFileFactory()
        .dir( rootDirPath )
        .dir( path ).toJavaFile();      
    }
    else
    {
      return getDocumentTemplatesBackingDir().toJavaFile();
    }
  }
	
  @Scriptable    
	public static TDirectory getDocumentTemplatesBackingDir() {
    return TFileFactory.physicalDir( PLConfigResourceKeys.DOCUMENT_TEMPLATES.getDir().getBackingDir()); 
	}
  
  /**
   * Given a root directory (TDirectory) and a relative path (String) returns an TDirectory instance pointing to
   * that relative path under the root, or the document descriptors backing directory if the path is empty
   */
  @Scriptable
  public static TDirectory getDiscriptorDirectory( TDirectory rootDir, String path )
  {
    // Same blank-path rule as getTemplateDirectory, but the fallback is the document descriptors
    // backing dir.
    if ( path != null && path.trim().length() > 0 )
    {
      return rootDir.dir( path );
    }
    else
    {
      return TFileFactory.physicalDir( PLConfigResourceKeys.DOCUMENT_DESCRIPTORS.getDir().getBackingDir() );
    }
  }

  /**
   * Given a root path (String) and a relative path (String) returns a File pointing to that relative path
   * under the root, or the document descriptors backing directory if the path is empty
   */
  @Scriptable
  public static File getDiscriptorDirectory( String rootDirPath, String path )
  {
    if ( path != null && path.trim().length() > 0 )
    {
      return new TFileFactory()
        .dir( rootDirPath )
        .dir( path ).toJavaFile();
    }
    else
    {
      return TFileFactory.physicalDir( PLConfigResourceKeys.DOCUMENT_DESCRIPTORS.getDir().getBackingDir() ).toJavaFile();
    }
  }

  /**
   * takes a path which may be relative and a root, also relative and returns a canonical path.
   * If path is absolute then it is used as is.
   * If path is relative it is appended to root to form the canonical path.
   * 
   * This method is safe to call if root is absolute or relative to the cwd.
   * 
   * @param path the path to the object, absolute or relative to rootPath.
   * @param rootPath the relative root, may be absolute or relative to the cwd.
   * @return the canonical path using forward slashes
   */
  @Scriptable
  public static String getAbsolutePath( String path, String rootPath ) {
    // Absolute means a leading backslash or slash, or a colon at index 1. "C:\docs" is kept as is,
    // and "docs" under root "/app" becomes "/app/docs". A null path throws NullPointerException.
    String retVal;
    // if we are on linux and "path" starts with "\\", then we're dealing in
    // Windows paths and pretty clearly referring to a location on the file
    // system                                         
    if ( path.startsWith( "\\"  ) || path.startsWith( "/" ) || 
         (path.length() > 1 && path.charAt( 1 ) == ':') ) {
      retVal = path;      
    } else {
      retVal = rootPath + File.separator + path;
    }
    
    try {
      // Canonicalizing resolves "." and ".." segments and symbolic links, so root "/app" with path
      // "../x" gives "/x".
      retVal = new File( retVal ).getCanonicalPath();
    } catch (IOException e) {
      // Wrapped as an unchecked exception, so the method declares no checked exception to Gosu
      // callers.
      throw new RuntimeException("Could not get absolute path from relative path: " + path, e);
    }

    // Canonical paths on Windows use backslashes, and the result is normalized to forward slashes.
    return forwardSlashify( retVal );
  }

  /**
   * Replaces all backslashes in the given path with forward slashes
   */
  @Scriptable
  public static String forwardSlashify( String url ) {
    // replaceAll takes a regex. The Java literal "\\\\" is the regex \\, which matches one
    // backslash, so "C:\a\b" becomes "C:/a/b".
    return url.replaceAll( "\\\\", "/" );
  }
}
