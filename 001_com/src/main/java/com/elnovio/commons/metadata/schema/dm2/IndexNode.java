/*
 * Describes an "index" element of an entity: its name, the clustered, unique and loader flags, an
 * optional forceindex child and at least one indexcol child. getColumns returns the columns
 * ordered by key position, which hasIdColumn uses to decide isPerfOnly. getOwner finds the owning
 * entity by climbing the parent chain. The customer-extension flag lives only in a Java field, not
 * in an XML attribute, so clone copies it by hand.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.metadata.internal.loader2.ExtensionAware;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IndexNode extends PLXMLNode implements ExtensionAware
{
  public static final XMLAttributeDeclaration<String> NAME;
  public static final XMLAttributeDeclaration<Boolean> CLUSTERED;
  public static final XMLAttributeDeclaration<Boolean> UNIQUE;
  public static final XMLAttributeDeclaration<String> DESC;
  public static final XMLAttributeDeclaration<Boolean> VERIFY_IN_LOADER;
  public static final XMLAttributeDeclaration<Boolean> TRACK_USAGE;
  public static final XMLAttributeDeclaration<Boolean> EXPECTED_TO_BE_COVERING;
  public static final XMLChildElementDeclaration<ForceIndexNode> FORCEINDEX;
  public static final XMLChildListDeclaration<IndexColNode> INDEXCOLS;

  /**
   * Set through ExtensionAware and never written to the XML attributes, so it survives only as
   * long as this object and the copies that clone makes.
   */
  private boolean _extension;

  @Override
  public IndexNode clone()
  {
    // The copy's flag is set explicitly, so a clone keeps the customer-extension marking whatever
    // the base clone does with subclass fields.
    IndexNode copy = (IndexNode) super.clone();
    copy._extension = _extension;
    return copy;
  }

  public static String getClassDescription()
  {
    return null;
  }

  @Override
  public String getDefaultElementName()
  {
    return "index";
  }

  public boolean isVerifyInLoader()
  {
    return Boolean.valueOf( getAttributeValue( VERIFY_IN_LOADER ) );
  }

  public boolean isTrackUsage()
  {
    return Boolean.valueOf( getAttributeValue( TRACK_USAGE ) );
  }

  public boolean isExpectedToBeCovering()
  {
    return Boolean.valueOf( getAttributeValue( EXPECTED_TO_BE_COVERING ) );
  }

  public ForceIndexNode getForceIndex()
  {
    return getChildElement( FORCEINDEX );
  }

  public List<IndexColNode> getColumns()
  {
    // Sorted ascending by keyposition: columns declared with positions 3, 1 and 2 come back as 1,
    // 2, 3. Equal positions keep their declared order because Collections.sort is stable.
    List<IndexColNode> columns = getChildList( INDEXCOLS );
    Collections.sort( columns, BY_KEY_POSITION );
    return columns;
  }

  public String getName()
  {
    return getAttributeValue( NAME );
  }

  public String getDesc()
  {
    return getAttributeValue( DESC );
  }

  public boolean isClustered()
  {
    return Boolean.valueOf( getAttributeValue( CLUSTERED ) );
  }

  public boolean isUnique()
  {
    return Boolean.valueOf( getAttributeValue( UNIQUE ) );
  }

  public void setUnique( boolean unique )
  {
    // Stored as the text "true" or "false", which isUnique parses back with Boolean.valueOf.
    setAttributeValue( UNIQUE, String.valueOf( unique ) );
  }

  @Override
  public boolean isCustomerExtension()
  {
    return _extension;
  }

  @Override
  public void setCustomerExtension( boolean extension )
  {
    _extension = extension;
  }

  public EntityNodeBase getOwner()
  {
    // Starts at the direct parent and climbs until one is an EntityNodeBase. Each parent is cast
    // to PLXMLNode, so every ancestor must be one. Returns null if the root is reached without
    // finding an entity.
    for( PLXMLNode node = this, parent; ( parent = ( PLXMLNode ) node.getParent() ) != null; node = parent )
    {
      if( parent instanceof EntityNodeBase )
      {
        return ( EntityNodeBase ) parent;
      }
    }
    return null;
  }

  /**
   * @return true if the index is not unique, or if it is unique but includes the id column. False otherwise.
   */
  public boolean isPerfOnly()
  {
    // Trace: unique="false" gives true; unique="true" with a column named like the id column gives
    // true; unique="true" with no such column gives false.
    return !isUnique() || hasIdColumn();
  }

  private boolean hasIdColumn()
  {
    for( IndexColNode column : getColumns() )
    {
      // Compares names without regard to case against the column name of Keyable.ID_DYNPROP.
      if( Keyable.ID_DYNPROP.getColumnName().equalsIgnoreCase( column.getName() ) )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Static initializers run in textual order, so BY_KEY_POSITION below is assigned after this
   * block. That is harmless because the comparator is used only when getColumns is called.
   */
  static
  {
    XMLNodeMetadataBuilder m = new XMLNodeMetadataBuilder();
    NAME = m.attribute( "name", String.class ).required().asSubType( "nmtoken" ).build();
    CLUSTERED = m.attribute( "clustered", Boolean.class ).withDefault( "false" ).build();
    UNIQUE = m.attribute( "unique", Boolean.class ).withDefault( "false" ).build();
    EXPECTED_TO_BE_COVERING = m.attribute( "expectedtobecovering", Boolean.class ).withDefault( "false" ).build();
    DESC = m.attribute( "desc", String.class ).build();
    VERIFY_IN_LOADER = m.attribute( "verifyInLoader", Boolean.class ).withDefault( "true" ).build();
    TRACK_USAGE = m.attribute( "trackUsage", Boolean.class ).withDefault( "true" ).build();
    FORCEINDEX = m.childElement( "forceindex", ForceIndexNode.class ).build();
    // atLeastOne means a valid index element carries one or more indexcol children.
    INDEXCOLS = m.childList( "indexcol", IndexColNode.class ).atLeastOne().build();

  }

  private static final Comparator<IndexColNode> BY_KEY_POSITION = new Comparator<IndexColNode>()
  {
    @Override
    public int compare( IndexColNode o1, IndexColNode o2 )
    {
      int kp1 = o1.getKeyPosition();
      int kp2 = o2.getKeyPosition();
      // An explicit three-way comparison rather than kp1 - kp2, which could overflow for extreme
      // int values and give the wrong sign.
      return ( kp1 < kp2 ) ? -1 : ( kp1 == kp2 ) ? 0 : 1;
    }
  };
}
