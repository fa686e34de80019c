/*
 * Holds the configuration for one type: its relative type name, an ordered list of column nodes
 * and a Gosu filter string. Each column node carries its own sort position and sort type, and the
 * sort helpers read these to list the sorted columns or their indexes in sort order. The type is
 * resolved lazily through the type system and cached. getProperties maps each column to a
 * property, either on that type or on the column's own parent type. The node writes itself to XML
 * through XMLCodec, with the type name as an attribute and the columns and filter as elements, and
 * Java externalisation reuses that XML form.
 */
package com.elnovio.pl.system.rule;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.util.CloneUtil;
import com.elnovio.util.xml.IXMLSerializable;
import com.elnovio.util.xml.XMLCodec;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class SystemTypeConfigNode implements IXMLSerializable, Externalizable, Cloneable
{
  public static final String XSI_TYPE = "SystemTypeConfigNode";

  private static final String TAG_TYPENAME = "TypeName";
  private static final String TAG_COLUMNS  = "Columns";
  private static final String TAG_FILTER   = "Filter";

  private String _strTypeName;
  private List _orderedColumns;
  private String _strGosuFilter;
  /**
   * Filled lazily by getType().
   */
  private IType _type;

  public SystemTypeConfigNode()
  {
  }

  public SystemTypeConfigNode copy()
  {
    return (SystemTypeConfigNode)CloneUtil.clone(this);
  }

  /**
   * The first argument becomes the type name.
   */
  public SystemTypeConfigNode(String strFileName, List orderedColumns, String strGosuFilter )
  {
    _strTypeName = strFileName;
    _strGosuFilter = strGosuFilter;
    setOrderedColumns(orderedColumns);
  }

  public String getTypeName()
  {
    return _strTypeName;
  }

  public void setTypeName(String strFileName)
  {
    _strTypeName = strFileName;
  }

  public List getOrderedColumns()
  {
    return _orderedColumns;
  }

  public void setOrderedColumns( List orderedColumns )
  {
    // The list is stored as given, not copied, so later changes the caller makes to it show
    // through here.
    _orderedColumns = orderedColumns;
  }

  public String getGosuFilter()
  {
    return _strGosuFilter;
  }

  public void setGosuFilter( String strGosuFilter )
  {
    _strGosuFilter = strGosuFilter;
  }

  public List getSortColumns()
  {
    List sorted = new ArrayList();

    // A column counts as sorted by isSorted(); the result keeps column order, not sort order.
    for ( int i = 0; i < _orderedColumns.size(); i++ )
    {
      ColumnConfigNode node = (ColumnConfigNode)_orderedColumns.get( i );
      if ( node.isSorted() )
      {
        sorted.add( node );
      }
    }

    return sorted;
  }

  public List getSortColumnsInSortOrder()
  {
    // Example: columns A, B and C with sort positions -1, 1 and 0 give indexes [2, 1], so the
    // result is C, then B.
    int[] sorted = getSortIndexes();
    List cols = new ArrayList();

    for ( int i = 0; i < sorted.length; i++ )
    {
      int iIndex = sorted[i];
      cols.add( getColumn( iIndex ) );
    }

    return cols;
  }

  public IEntityPropInfoInternal[] getProperties()
  {
    IEntityPropInfoInternal[] properties = new IEntityPropInfoInternal[_orderedColumns.size()];
    for ( int i = 0; i < _orderedColumns.size(); i++ )
    {
      ColumnConfigNode node = (ColumnConfigNode)_orderedColumns.get( i );

      String typeName = node.getParentTypeName();

      IEntityPropInfoInternal property;
      if( typeName == null )
      {
        // A column with no parent type name is looked up on this node's own type.
        property = (IEntityPropInfoInternal)getType().getTypeInfo().getProperty( node.getName() );
      }
      else
      {
        try
        {
          // Otherwise the column's parent type is resolved by relative name, and a missing type is
          // rethrown unchecked.
          property = (IEntityPropInfoInternal)TypeSystem.getByRelativeName( typeName ).getTypeInfo().getProperty( node.getName() );
        }
        catch( ClassNotFoundException e )
        {
          throw new RuntimeException( e );
        }
      }

      properties[i] = property;
    }

    return properties;
  }

  public IType getType()
  {
    if( _type == null )
    {
      try
    {
        _type = TypeSystem.getByRelativeName( getTypeName() );
    }
      catch( ClassNotFoundException e )
      {
        throw new RuntimeException(e);
      }
    }
    return _type;
  }

  public ColumnConfigNode getColumn( int iIndex )
  {
    return (ColumnConfigNode)_orderedColumns.get( iIndex );
  }

  public int[] getSortIndexes()
  {
    // The array is sized by the count of sorted columns, so sort positions are expected to run
    // from 0 to that count minus 1.
    int[] sorted = new int[getSortColumns().size()];
    for ( int i = 0; i < _orderedColumns.size(); i++ )
    {
      ColumnConfigNode node = (ColumnConfigNode)_orderedColumns.get( i );
      if ( node.getSortPosition() >= 0 )
      {
        // Slot p receives the index of the column whose sort position is p.
        sorted[node.getSortPosition()] = i;
      }
    }

    return sorted;
  }

  public void clearSort()
  {
    List sorted = getSortColumns();

    for ( int i = 0; i < sorted.size(); i++ )
    {
      ColumnConfigNode node = (ColumnConfigNode)sorted.get( i );

      // A position of -1 marks the column as unsorted, which getSortIndexes skips; the sort type
      // goes back to 0.
      node.setSortPosition( -1 );
      node.setSortType( 0 );
    }
  }

  @Override
  public void readExternal( ObjectInput in ) throws IOException
  {
    // Externalisation carries the same XML form that read() and write() use.
    XMLCodec.readExternal( in, this );
  }

  @Override
  public void writeExternal( ObjectOutput out ) throws IOException
  {
    XMLCodec.writeExternal( out, this );
  }

  public String getXSIType()
  {
    return XSI_TYPE;
  }

  public Object read( XMLCodec inXML ) throws IOException
  {
    // Read order mirrors write(): the type name attribute first, then the Columns list, then the
    // Filter element.
    _strTypeName = inXML.readStringAttribute( TAG_TYPENAME );
    _orderedColumns = inXML.readListElement( TAG_COLUMNS );
 	  _strGosuFilter = inXML.readStringElement( TAG_FILTER );
    return this;
  }

  public void write( XMLCodec outXML, Object obj ) throws IOException
  {
    outXML.writeStringAttribute( TAG_TYPENAME, getTypeName() );
    outXML.writeListElement( TAG_COLUMNS, getOrderedColumns() );
    outXML.writeStringElement( TAG_FILTER, getGosuFilter());
  }
}
