/*
 * Collects configuration files from the web configuration directory tree and checks them before
 * subclasses parse them. loadFiles walks a subdirectory of the root that getPcfDirs resolves and
 * keeps files by name suffix. verifyNoDuplicateFilenames then rejects two files sharing a bare
 * name in different folders.
 */
package com.elnovio.pl.web.config.loader;

import com.elnovio.GWConfigurationException;
import com.elnovio.commons.file.FileBlock;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.util.Assert;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PebblesFileLoader
{
  // top-level folder containing config files
  static final String TOP_CONFIG_DIR = "web";

  protected PebblesFileLoader()
  {
  }
  
  public VirtualDirectory getPcfDirs()
  {
    return getAllWebDirs();
  }
    
  /**
   * Returns every file under baseDir whose name ends with fileSuffix, in visiting order, or an
   * empty list when none match; endsWith is case-sensitive.
   */
  protected List<File> loadFiles( final String baseDir, final String fileSuffix)
  {
    VirtualDirectory dir = getPcfDirs().getDir( baseDir);
    final List<File> allFiles = new ArrayList<File>();
    dir.eachFileInTree(new FileBlock() {
      @Override
      public void run( File file ) {
        if (file.getName().endsWith(fileSuffix)) {
          allFiles.add( file);
        }
      }
    });
    return allFiles;
  }

  protected void verifyNoDuplicateFilenames( List allFiles )
  {
    Map names = new HashMap();
    for( int i = 0; i < allFiles.size(); i++ )
    {
      File file = (File)allFiles.get( i );
      String longName = file.getPath();
      String shortName = file.getName();
      // put returns the path already stored under this short name, so non-null means a second file
      // with that name and aborts with both paths.
      Object origLongName = names.put( shortName, longName );
      if( origLongName != null )
      {
        StringBuilder sb = new StringBuilder();
        sb.append( "Could not parse PCF configuration: found multiple files with the name " );
        sb.append( '"' ).append( shortName ).append( '"' ).append( " " );
        sb.append( '(' ).append( '"' ).append( origLongName ).append( '"' );
        sb.append( " " ).append( "and" ).append( " " ).append( '"' ).append( longName ).append( '"' ).append( ')' ).append( "." );
        throw new GWConfigurationException( sb.toString() );
      }
    }
  }

  public abstract void clear();

  public VirtualDirectory getAllWebDirs()
  {
    return PLConfigResourceKeys.WEB_DIR.getDir();
  }

  protected void verifyDirsExist()
  {
    VirtualDirectory dir = getPcfDirs();
    // The message argument is null when the directory exists and an error text otherwise.
    Assert.check( dir.exists() ? null : ( "PCF config dir \"" + dir.getName() + "\" is not a directory" ) );
  }
}
