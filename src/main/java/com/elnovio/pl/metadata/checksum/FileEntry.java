package com.elnovio.pl.metadata.checksum;

/**
 * A metadata file named by its module and file name, as the checksums key their files. Entries
 * sort by module, then file name, so a checksum list does not depend on the order files were read.
 */
public class FileEntry implements Comparable<FileEntry>
{
  private final String _module;
  private final String _fileName;

  public FileEntry( String module, String fileName )
  {
    _module = module;
    _fileName = fileName;
  }

  public String getModule()
  {
    return _module;
  }

  public String getFileName()
  {
    return _fileName;
  }

  /**
   * A null module sorts before any other.
   */
  @Override
  public int compareTo( FileEntry other )
  {
    int result = compare( _module, other._module );
    return result != 0 ? result : compare( _fileName, other._fileName );
  }

  private static int compare( String a, String b )
  {
    if( a == null )
    {
      return b == null ? 0 : -1;
    }
    return b == null ? 1 : a.compareTo( b );
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o )
    {
      return true;
    }
    if( !(o instanceof FileEntry) )
    {
      return false;
    }
    return compareTo( (FileEntry)o ) == 0;
  }

  @Override
  public int hashCode()
  {
    return 31 * (_module == null ? 0 : _module.hashCode()) + (_fileName == null ? 0 : _fileName.hashCode());
  }

  /**
   * For example module "base" and file "A.tti" give "base:A.tti".
   */
  @Override
  public String toString()
  {
    return _module + ":" + _fileName;
  }
}
