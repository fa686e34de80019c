/*
 * Serves mime-type lookups from tables built out of the system configuration's mime-type mapping.
 * init creates and registers the one instance. start fills an extension table, a name table and a
 * list of names sorted by description. The getters read those tables and return null for unknown
 * keys, and stop clears all three tables.
 */
package com.elnovio.pl.system.document;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.Mimetype;
import com.elnovio.pl.system.server.config.Mimetypemapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MimeTypeManagerImpl implements MimeTypeManager
{
  private static MimeTypeManager _instance;
  /**
   * Keys are extensions lowercased at load time, and the values are Mimetype entries.
   */
  private Map _mimeTypeInfoByExtension;
  private Map _mimeTypeInfoByMimeType;
  private List _mimeTypesSortedByDescription;

  private MimeTypeManagerImpl()
  {
  }

  /**
   * Synchronized so concurrent calls create only one instance. Later calls register that same
   * instance again.
   */
  public static synchronized void init()
  {
    if( _instance == null )
    {
      _instance = new MimeTypeManagerImpl();
    }
    PLDependencies.setMimeTypeManager( _instance );
  }

  public void start()
    throws Exception
  {
    Mimetypemapping mimeTypeMapping = ServerDependencies.getSystemConfiguration().getMimeTypeMapping();
    List<Mimetype> mimeTypes = mimeTypeMapping.getMimetypes();
    initializeMappings( mimeTypes );
  }

  /**
   * The first entry wins on duplicates. If two types both list "txt", the earlier one keeps it,
   * and a repeated name keeps its first entry. A type with no extensions is stored under the key
   * "".
   */
  protected void initializeMappings( List<Mimetype> mimeTypes )
  {
    _mimeTypeInfoByExtension = new HashMap();
    _mimeTypeInfoByMimeType = new HashMap();
    _mimeTypesSortedByDescription = new ArrayList();

    for( Mimetype mimeType : mimeTypes )
    {
      String[] extensions = getExtensionsAsArray( mimeType );
      for( int j = 0; j < extensions.length; j++ )
      {
        String extension = extensions[j];
        extension = extension.toLowerCase();
        if( !_mimeTypeInfoByExtension.containsKey( extension ) )
        {
          _mimeTypeInfoByExtension.put( extension, mimeType );
        }
      }
      if( !_mimeTypeInfoByMimeType.containsKey( mimeType.getName() ) )
      {
        _mimeTypeInfoByMimeType.put( mimeType.getName(), mimeType );
      }
    }

    // Sorting uses the name table, so names that were dropped as duplicates are not listed. A null
    // element compares as equal.
    List allMimeTypes = new ArrayList( _mimeTypeInfoByMimeType.values() );
    Collections.sort(allMimeTypes, new Comparator() {
    public int compare(Object o1, Object o2) {
      Mimetype m1 = (Mimetype) o1;
      Mimetype m2 = (Mimetype) o2;
      if (m1 == null || m2 == null)
        return 0;
      return m1.getDescription().compareTo(m2.getDescription());
    }
    });
    // Replaces the empty list created above with names in description order.
    _mimeTypesSortedByDescription = new ArrayList();
    for( Iterator iterator = allMimeTypes.iterator(); iterator.hasNext();)
    {
      _mimeTypesSortedByDescription.add(((Mimetype)iterator.next()).getName());
    }
  }

  /**
   * After stop the getters throw NullPointerException until start runs again.
   */
  public void stop()
    throws Exception
  {
    _mimeTypeInfoByExtension = null;
    _mimeTypeInfoByMimeType = null;
    _mimeTypesSortedByDescription = null;
  }

  /**
   * Returns the internal list itself, so callers share it with this object.
   */
  public List getAllMimeTypes(){
    return _mimeTypesSortedByDescription;
  }
  
  public String getFileExtension( String mimeType )
  {
    Mimetype mimeTypeInfo = (Mimetype)_mimeTypeInfoByMimeType.get( mimeType );
    if( mimeTypeInfo == null )
    {
      return null;
    }
    // Gives the first listed extension: "jpg|jpeg" yields "jpg", and a type with no extensions
    // yields "".
    return getExtensionsAsArray( mimeTypeInfo )[0];
  }

  public String getDescription( String mimeType ){
    Mimetype mimeTypeInfo = (Mimetype)_mimeTypeInfoByMimeType.get( mimeType );
    if( mimeTypeInfo == null )
    {
      return null;
    }
    return mimeTypeInfo.getDescription();
  }

  public String getMimeType( String fileExtension )
  {
    // The argument is lowercased to match the stored keys. Lookups by mime-type name are
    // case-sensitive.
    Mimetype mimeTypeInfo = (Mimetype)_mimeTypeInfoByExtension.get( fileExtension.toLowerCase() );
    if( mimeTypeInfo == null )
    {
      return null;
    }
    return mimeTypeInfo.getName();
  }

  public String getIcon( String mimeType ) {
    Mimetype mimeTypeInfo = (Mimetype)_mimeTypeInfoByMimeType.get( mimeType );
    if( mimeTypeInfo == null )
    {
      return null;
    }
    return mimeTypeInfo.getIcon();
  }

  /**
   * StringUtils.split drops empty tokens, so "pdf||PDF" gives ["pdf", "PDF"]. A null or empty
   * value gives a single "".
   */
  private String[] getExtensionsAsArray( Mimetype mimeTypeInfo )
  {
    String extensions = mimeTypeInfo.getExtensions();
    if( StringUtils.isEmpty( extensions ) )
    {
      return new String[]{""};
    }
    return StringUtils.split( extensions, '|' );
  }

}
