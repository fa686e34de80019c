package com.elnovio.pl.system.database.csv;

import com.elnovio.util.GwOutputProcessor;
import com.elnovio.util.csv.CSVUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TIoException;

import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.map.MultiValueMap;
import org.apache.commons.lang.StringUtils;

/**
 * To convert a heirachy of related entities into a set of CSV files:
 *
 * 1. Create a writer for each of the parent items and call setDescriptiveHeaders and setComparableHeaders as appropriate.
 * 2. Add rows to the parent using the addRow method passing in:
 * - A key (used to link this parent to children)
 * - An array of data for the descriptiveHeaders in the same order that you call setDescriptiveHeaders
 * - An array of comparable data in the same order as you call setComparableHeaders
 * - The names of the children; a child CSVWriter is created for each of them and linked to the row.
 * 3. Once rows are added, call the print method on the top level objects.  This will recursively write all children
 * as separate files in the directory passed when the CSVWriter was created.
 */
public class CSVWriter
{
  /**
   * Fragment of the output file name; print appends "s.csv", so "letter" is written to
   * "letters.csv".
   */
  private String _fileName;
  private String _keyName;
  private TDirectory _directory;
  private String[] _describables;
  private String[] _comparables;
  private CSVWriter _parent;
  private boolean _isDoneWithSetup = false;
  /**
   * Keyed by row key, each key collects its cells as one list in the order they were put.
   */
  private MultiMap _rows; //Used a MultiMap so each row can use an array

  /**
   * Creates a top level writer.
   *
   * @param keyName   the name of the key header to use (for example letter-key). The key value is used to assign
   * children to parent items.
   * @param directory The directory to write the file to.  The filename is based on the key name.
   */
  public CSVWriter( String keyName, TDirectory directory )
  {
    this( keyName, keyName, null, directory );
  }

  public CSVWriter( String keyName, String fileName, TDirectory directory )
  {
    this( keyName, fileName, null, directory );
  }

  CSVWriter( String keyName, CSVWriter parent, TDirectory directory )
  {
    this( keyName, keyName, parent, directory );
  }

  CSVWriter( String keyName, String fileName, CSVWriter parent, TDirectory directory )
  {
    _directory = directory;
    _fileName = fileName;
    _keyName = keyName;
    _parent = parent;
    _describables = new String[0];
    _comparables = new String[0];
    // LinkedHashMap keeps rows in the order their keys were first added. A second addRow with an
    // existing key appends its cells to that same row.
    _rows = MultiValueMap.decorate( new LinkedHashMap() );
  }

  /**
   * Prints this CSV file (and all children)
   */
  public void print()
    throws TIoException
  {
    // With no directory nothing is written, and that includes every child, since children are only
    // printed from inside the parent's row output.
    if( _directory != null )
    {
      _directory.file( _fileName + "s.csv" ).write(
        new GwOutputProcessor()
        {
          public void write( final Writer writer )
            throws IOException
          {
            printInternal( writer );
          }
        }
      );
    }
  }

  /**
   * The name used for the file of this writer.  If not set, it is the keyName.
   *
   * @return the file name fragment (without the "s.csv" suffix).
   */
  public String getFileNameFragment()
  {
    return _fileName;
  }

  /**
   * The descriptive entries for this set of objects.  These can only be set before the first row is added.
   *
   * @param headerNames the names for each column.
   */
  public void setDescriptiveHeaders( String... headerNames )
  {
    verifySetupIncomplete();
    _describables = headerNames;
  }

  /**
   * The comparable entries for this set of objects.  These can only be set before the first row is added.
   *
   * @param headerNames the names for each column.
   */
  public void setComparableHeaders( String... headerNames )
  {
    verifySetupIncomplete();
    _comparables = headerNames;
  }

  /**
   * Adds a row
   *
   * @param parentPath holds the key values for the parent items
   * @param key the key value for this item (will be placed in the appropriate column)
   * @param describables the descrpitive values (must match the length of the descriptive headers).
   * @param comparables the comparable values (must match the length of the comparable headers).
   * @param children gets the keys for all children of this object.
   */
  public void addRow( String[] parentPath, String key,
                      String[] describables, Comparable[] comparables, String[] children )
  {
    // Set before validation, so even a rejected row locks the headers against further changes.
    _isDoneWithSetup = true;
    if( describables.length != _describables.length || comparables.length != _comparables.length )
    {
      throw new IllegalArgumentException( "Describables and Comparables need to be the same length as their headers" );
    }
    // parentPath needs one key per ancestor level. A root writer accepts null or an empty array.
    if( ( parentPath != null && parentPath.length != getParentPathLength() )
        || ( parentPath == null && getParentPathLength() != 0 ) )
    {
      throw new IllegalArgumentException( "Parent key needs to be an input if this is a child writer" );
    }
    //Write the parent entries first
    if( parentPath != null )
    {
      // Ancestor keys come first, outermost first, matching the header columns written by
      // writeParentKey.
      for( String parent : parentPath )
      {
        _rows.put( key, parent );
      }
    }
    //Write the current entry data
    _rows.put( key, key );
    for( String describable : describables )
    {
      _rows.put( key, describable );
    }
    for( Comparable comparable : comparables )
    {
      _rows.put( key, comparable );
    }
    // children must not be null. Each row gets its own child writer, so every row produces its own
    // file per child name.
    for( String childName : children )
    {
      // Child file name is parent fragment, "-", row key, "_", child name; fileName "letter", key
      // "a", child "word" gives "letter-a_words.csv".
      CSVWriter child = new CSVWriter( childName, _fileName + "-" + key + "_" + childName, this, _directory );
      _rows.put( key, child );
    }
  }

  /**
   * @return the key header name of this writer.
   */
  public String getKey()
  {
    return _keyName;
  }

  /**
   * @param rowKey the row to grab children for.
   * @param childName the child attribute to grab.
   * @return the writer for the child.
   */
  public CSVWriter getChild( String rowKey, String childName )
  {
    // Returns the first child writer on that row whose key name matches, or null if the row or
    // child does not exist.
    List row = (List)_rows.get( rowKey );
    if( row == null )
    {
      return null;
    }
    for( Object cell : row )
    {
      if( cell instanceof CSVWriter)
      {
        CSVWriter csvWriter = (CSVWriter)cell;
        if( StringUtils.equals( csvWriter._keyName, childName ) )
        {
          return csvWriter;
        }
      }
    }
    return null;
  }

  /**
   * @return the number of parents above this for this file.  0 for root level, 1 for child, etc.
   */
  public int getParentPathLength()
  {
    // Counts ancestors recursively, so a grandchild returns 2.
    if( _parent == null )
    {
      return 0;
    }
    return _parent.getParentPathLength() + 1;
  }

  /**
   * Writes out the file.  It will write the header information and then has each row explicitly write their
   * data.
   *
   * @param out the stream to write to.
   */
  void printInternal( Writer out )
    throws IOException
  {
    writeHeader( out );
    writeBody( out );
  }

  /**
   * Writes out the header row
   *
   * @param out the stream to write to.
   */
  private void writeHeader( Writer out )
    throws IOException
  {
    // Header columns are ancestor keys, own key, "d|" names and then "c|" names. Child file-name
    // cells in rows follow these and have no header column.
    writeParentKey( out );
    for( String descriptiveHeaders : _describables )
    {
      // Header names are appended unescaped, unlike row values.
      out.append( ",d|" ).append( descriptiveHeaders );
    }
    for( String comparableHeaders : _comparables )
    {
      out.append( ",c|" ).append( comparableHeaders );
    }
    out.append( "\n" );
  }

  private void writeParentKey( Writer out )
    throws IOException
  {
    if( _parent != null )
    {
      _parent.writeParentKey( out );
      out.append( "," );
    }
    out.append( _keyName );
  }

  /**
   * Writes out all the rows of data.
   *
   * @param out the stream to write to.
   */
  private void writeBody( Writer out )
    throws IOException
  {
    for( Object o : _rows.keySet() )
    {
      String key = (String)o;
      List row = (List)_rows.get( key );
      writeRow( out, row );
    }
  }

  /**
   * Writes out a row of data.
   *
   * @param out the stream to write to
   * @param row the row data.
   */
  private void writeRow( Writer out, List row )
    throws IOException
  {
    for( int i = 0; i < row.size(); i++ )
    {
      if( i != 0 )
      {
        out.append( "," );
      }
      Object obj = row.get( i );
      // A null cell leaves an empty field between commas.
      if( obj != null )
      {
        if( obj instanceof CSVWriter )
        {
          CSVWriter csvWriter = (CSVWriter)obj;
          // The child file is written before its name goes into this row, while this writer's file
          // is still open.
          csvWriter.print(); //Prints the child
          out.append( CSVUtil.buildEscapedString( csvWriter._fileName + "s.csv" ) );
        }
        else
        {
          String value = obj.toString();
          out.append( CSVUtil.buildEscapedString( value ) );
        }
      }
    }
    out.append( "\n" );
  }

  private void verifySetupIncomplete()
  {
    if( _isDoneWithSetup )
    {
      // Thrown for any header change once the first row has been added.
      throw new IllegalArgumentException( "Cannot set headers afer setup is done." );
    }
  }
}
