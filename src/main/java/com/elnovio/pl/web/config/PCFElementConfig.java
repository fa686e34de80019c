/*
 * Holds one parsed node of a PCF configuration tree and turns it into runtime PCFElement objects.
 * A parent owns an ordered list of real children, and addChild sets each child's back pointer.
 * Subclasses can add virtual children through getCustomChildren; descendant walks include these,
 * but child lookups and generation do not. generatePCFElements builds this node's element through
 * PCFClassMapImpl, then recursively builds and attaches each child's element, optionally holding
 * widget children back. Boolean settings live as PCFElementConfigFlag bits in one packed int.
 */
package com.elnovio.pl.web.config;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.elnovio.pl.web.config.find.PCFElementConfigByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.detailview.inputs.ListViewInputWidgetConfig;
import com.elnovio.pl.web.iterator.IteratorEntryWidgetConfig;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import org.apache.commons.collections.iterators.UnmodifiableListIterator;
import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaClassInfo;
import gw.xml.FileNameAndLineNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.annotation.Nullable;

import org.apache.commons.lang.ObjectUtils;

public class PCFElementConfig implements PCFElementGenerator, IPCFElementConfig
{

  private IJavaClassInfo _clazz;
  private String _pcfElementName;
  /**
   * Parsed children in document order; generation, indexing and the Class-based lookups read only
   * this list.
   */
  private ArrayList<PCFElementConfig> _realChildren = new ArrayList<PCFElementConfig>();
  /**
   * Back pointer used by every upward walk here; it is marked transient, so Java serialization
   * does not write it.
   */
  private transient PCFElementConfig _pcfParentConfig;
  private FileNameAndLineNumber _fileNameAndLineNumber;
  private String _id;
  /**
   * Bits of PCFElementConfigFlag values, read and written through getFlag and setFlag.
   */
  private int _packedFlags;
  private String _expressionsClass;

  public PCFElementConfig()
  {
    // The subclass hook runs before any subclass field initializers, so an override must not
    // depend on the subclass's own fields.
    initFlags();
  }

  @SuppressWarnings({"NoopMethodInAbstractClass"})
  protected void initFlags()
  {

  }

  public IJavaClassInfo getPCFElementClass()
  {
    return _clazz;
  }

  @Override
  public String getId()
  {
    return _id;
  }

  public String getUniqueIdForVerify()
  {
    return getId();
  }

  public String getModeString()
  {
    return null;
  }

  /**
   * Splits the mode string on '|' and compares trimmed tokens exactly, so "Edit | View" with mode
   * " View" gives true. A null mode string means no modes, and mode itself must be non-null
   * because it is trimmed.
   */
  public boolean hasMode( String mode )
  {
    String modeString = getModeString();
    if( modeString == null )
    {
      return false;
    }
    mode = mode.trim();
    StringTokenizer st = new StringTokenizer( modeString, "|", false );
    while( st.hasMoreTokens() )
    {
      String m = st.nextToken().trim();
      if( ObjectUtils.equals( m, mode ) )
      {
        return true;
      }
    }
    return false;
  }

  public String getClassName()
  {
    return "pcf." + getId();
  }

  public void setParent( PCFElementConfig parent )
  {
    _pcfParentConfig = parent;
  }

  public Iterable<PCFElementConfig> getChildren()
  {
    return getChildren( false );
  }

  /**
   * Returns an Iterable of this config's children.
   * <p>
   * If {@code includeCustom} is {@code true}, also returns any custom children returned by {@link #getCustomChildren()}.
   */
  public Iterable<PCFElementConfig> getChildren( boolean includeCustom )
  {
    // Without custom children, the live list itself is returned rather than a copy.
    if( !includeCustom )
    {
      return _realChildren;
    }
    // null custom children are ignored
    Iterable<PCFElementConfig> nonEmptyCustom = Iterables.filter( getCustomChildren(), new Predicate<PCFElementConfig>()
    {
      public boolean apply( @Nullable PCFElementConfig input )
      {
        return input != null;
      }
    } );

    // The result is a lazy view that yields the real children first, then the non-null custom
    // ones.
    return Iterables.concat( _realChildren, nonEmptyCustom );
  }

  /**
   * Subclasses can override this to supply additional "virtual" (non-parsed) children.
   */
  @SuppressWarnings({"MethodMayBeStatic", "unchecked"})
  protected Iterable<PCFElementConfig> getCustomChildren()
  {
    return Collections.emptyList();
  }

  public <T extends PCFElementConfig> T getChild( Class<T> configClass )
  {
    // Scans only real children and returns the first whose runtime class is configClass or a
    // subclass of it, or null if none matches.
    for( int i = 0; i < getNumChildren(); i++ )
    {
      PCFElementConfig child = getChild( i );
      // BEWARE when changing from isAssignableFrom to instanceof here.
      if( configClass.isAssignableFrom( child.getClass() ) )
      {
        return configClass.cast( child );
      }
    }
    return null;
  }

  public <T extends PCFElementConfig> List<T> getChildren( Class<T> configClass )
  {
    List<T> children = new ArrayList<T>();

    for( int i = 0; i < getNumChildren(); i++ )
    {
      PCFElementConfig child = getChild( i );
      if( configClass.isAssignableFrom( child.getClass() ) )
      {
        children.add( configClass.cast( child ) );
      }
    }
    return children;
  }

  public final ListIterator iterateChildren( int index )
  {
    // The wrapper rejects remove, set and add, so callers can walk the child list from index
    // onward but not edit it.
    return UnmodifiableListIterator.decorate( _realChildren.listIterator( index ) );
  }

  public static <T> Iterable<T> iterateDescendents( PCFElementConfig config, final Class<T> childClass )
  {
    return Iterables.filter( iterateDescendents( config ), childClass );
  }

  /**
   * Builds an eager list in depth-first pre-order, starting with config itself and including
   * custom children; a null config gives an empty list.
   */
  public static Iterable<? extends PCFElementConfig> iterateDescendents( PCFElementConfig config )
  {
    ArrayList<PCFElementConfig> list = new ArrayList<PCFElementConfig>();
    internalIterateDescendents( list, config );
    return list;
  }

  private static void internalIterateDescendents( List<PCFElementConfig> result, PCFElementConfig config )
  {
    if( config == null )
    {
      return;
    }
    result.add( config );
    for( PCFElementConfig child : config.getChildren( true ) )
    {
      internalIterateDescendents( result, child );
    }
  }

  public void setId( String id )
  {
    _id = id;
  }

  public boolean hasImplicitId()
  {
    return getFlag( PCFElementConfigFlag.HAS_IMPLICIT_ID );
  }

  /**
   * @param elementClass gosu "class" of element to create
   */
  public void setElementClass( Class elementClass )
  {
    setElementClass( TypeSystem.getJavaClassInfo( elementClass, TypeSystem.getGlobalModule() ) );
  }

  public void setElementClass( IJavaClassInfo elementClass )
  {
    _clazz = elementClass;
  }

  public int getNumChildren()
  {
    return _realChildren.size();
  }

  public PCFElementConfig getChild( int i )
  {
    return _realChildren.get( i );
  }

  public int indexOfChild( PCFElementConfig element )
  {
    return _realChildren.indexOf( element );
  }

  public PCFElementConfig getRoot()
  {
    PCFElementConfig config = this;
    while( config.getParent() != null )
    {
      config = config.getParent();
    }
    return config;
  }

  public boolean isBuiltFromXML()
  {
    return getFlag( PCFElementConfigFlag.BUILT_FROM_XML );
  }

  /**
   * Adds a child and makes this config its parent.
   */
  @Deprecated
  public void addChild( PCFElementConfig child )
  {
    _realChildren.add( child );
    child.setParent( this );
  }

  public PCFElement generatePCFElements()
  {
    // Passes a new one-element argument array, which the whole generated subtree shares.
    return generatePCFElements( _clazz, new Object[1] );
  }

  public PCFElement generatePCFElements( Object[] constructorArgArray )
  {
    return generatePCFElements( _clazz, constructorArgArray );
  }

  /**
   * Returns a PCFElement, but does not populate any children.
   */
  public PCFElement buildSinglePCFElement()
  {
    return buildSinglePCFElement( _clazz, new Object[1] );
  }

  public PCFElement generatePCFElements( IJavaClassInfo clazz, Object[] constructorArgArray )
  {
    PCFElement w = buildSinglePCFElement( clazz, constructorArgArray );
    // When deferring, only non-widget children are built now; generateWidgetChildren can add the
    // widget children to the same element later.
    if( !isDeferGeneratingChildren() )
    {
      generateChildren( constructorArgArray, w, null );
    }
    else
    {
      generateNoneWidgetChildren( constructorArgArray, w );
    }
    return w;
  }

  /**
   * Returns true if this element config is a descendant of the specified parent element config.
   */
  public boolean isDescendantOf( PCFElementConfig candidate )
  {
    // Walks the parent chain recursively; passing null gives true, because the walk ends at the
    // root, whose parent is null.
    return candidate == _pcfParentConfig || (_pcfParentConfig != null && _pcfParentConfig.isDescendantOf( candidate ));
  }

  // When true, only non-widget children are generated up front
  @SuppressWarnings({"NoopMethodInAbstractClass"})
  protected boolean isDeferGeneratingChildren()
  {
    return false;
  }

  private void generateChildren( Object[] constructorArgArray, PCFElement w, PCFElementConfigFindCriteria criteria )
  {
    // Each child builds its whole subtree with the same argument array and is attached in child
    // order; a null criteria accepts every child.
    for( PCFElementConfig childDef : getChildren() )
    {
      if( criteria == null || criteria.isMatch( childDef ) )
      {
        PCFElement child = childDef.generatePCFElements( constructorArgArray );
        w.add( child );
      }
    }
  }

  private void generateNoneWidgetChildren( Object[] constructorArgArray, PCFElement w )
  {
    generateChildren( constructorArgArray, w, new PCFElementConfigFindCriteria()
    {
      public boolean isMatch( PCFElementConfig pcfElementConfig )
      {
        return !(pcfElementConfig instanceof WidgetConfig);
      }
    } );
  }

  final void generateWidgetChildren( Object[] constructorArgArray, PCFElement pcfElement )
  {
    generateChildren( constructorArgArray, pcfElement, new PCFElementConfigByClassCriteria( WidgetConfig.class ) );
  }

  public PCFElement buildSinglePCFElement( IJavaClassInfo clazz, Object[] constructorArgArray )
  {
    PCFElement element = newPCFElement( clazz, constructorArgArray );
    // Mirrors HAS_IMPLICIT_ID onto the new element; no children are built here.
    if( getFlag( PCFElementConfigFlag.HAS_IMPLICIT_ID ) )
    {
      element.markImplicitId();
    }
    return element;
  }

  private PCFElement newPCFElement( IJavaClassInfo clazz, Object[] constructorArgArray )
  {

    return PCFClassMapImpl.createPCFElement( clazz, this, constructorArgArray );
  }

  @Override
  public final String getElementName()
  {
    return _pcfElementName;
  }

  public void setElementName( String elementName )
  {
    _pcfElementName = elementName;
  }

  public String getFileName()
  {
    return _fileNameAndLineNumber == null ? null : _fileNameAndLineNumber.getFileName();
  }

  @Override
  public int getLineNumber()
  {
    // Returns -1 when no location was recorded on this config; unlike getFileAndLineNumber, it
    // does not consult parents.
    return _fileNameAndLineNumber == null ? -1 : _fileNameAndLineNumber.getLineNumber();
  }

  public void setFileNameAndLineNumber( FileNameAndLineNumber fileNameAndLineNumber )
  {
    _fileNameAndLineNumber = fileNameAndLineNumber;
  }

  public IType getCodeType()
  {
    // Looks up the type named by getClassName, so id "Foo" gives "pcf.Foo".
    String className = getClassName();
    return TypeSystem.getByFullNameIfValid( className );

  }

  public PCFElementConfig getParent()
  {
    return _pcfParentConfig;
  }

  @Override
  public FileNameAndLineNumber getFileAndLineNumber()
  {
    // Falls back to the nearest ancestor with a location, so a node without its own location
    // reports the closest one above it.
    if( _fileNameAndLineNumber == null && getParent() != null )
    {
      return getParent().getFileAndLineNumber();
    }
    return _fileNameAndLineNumber;
  }

  @Override
  public String toString()
  {
    // Builds a slash path from the root down, using each id or the bracketed simple class name,
    // such as "Page/(CellWidgetConfig)/name".
    String name;
    if( getId() != null )
    {
      name = getId();
    }
    else
    {
      name = "(" + ClassUtil.getNameNoPackage( getClass() ) + ")";
    }

    PCFElementConfig parent = getParent();
    if( parent == null )
    {
      return name;
    }
    else
    {
      return parent.toString() + '/' + name;
    }
  }

  public boolean isModalBaseClass()
  {
    return false;
  }

  protected void setFlag( PCFElementConfigFlag flag, boolean value )
  {
    // Rewrites only this flag's bit and keeps the other bits in the packed int.
    _packedFlags = flag.setBit( _packedFlags, value );
  }

  protected boolean getFlag( PCFElementConfigFlag flag )
  {
    return flag.getBit( _packedFlags );
  }

  public final PCFElementConfig getParentNamingContainer()
  {
    // A root naming container has no naming parent. Otherwise the criterion asks each candidate
    // isNamingContainer with no element, since only configs are available here.
    if( isRootNamingContainer() )
    {
      return null;
    }
    return PCFElementConfigFindUtil.findAncestor( this, new PCFElementConfigFindCriteria()
    {
      public boolean isMatch( PCFElementConfig pcfElement )
      {
        return pcfElement.isNamingContainer( null );
      }
    } );
  }

  public boolean isRootNamingContainer()
  {
    return false;
  }

  public boolean isNamingContainer( PCFElement pcfElement )
  {
    return false;
  }

  public boolean isExplicitChild()
  {
    // True only when this config is in its parent's real child list; a config not in that list,
    // such as one supplied only by getCustomChildren, gives false. The parent must be non-null.
    return (getParent().indexOfChild( this ) >= 0);
  }

  public PCFElementConfig getBoundaryConfig()
  {
    // The walk starts at the parent, so this config itself is never the boundary. It stops at the
    // first list view input, or at the first iterator entry above a cell, and returns the root if
    // it finds neither. For example, this → cell → iterator entry returns the iterator entry, but
    // this → iterator entry → cell → root returns the root.
    PCFElementConfig config = this;
    boolean inCell = false;
    while( config.getParent() != null )
    {
      config = config.getParent();
      if( config instanceof ListViewInputWidgetConfig )
      {
        // List view inputs are boundaries
        break;
      }
      if( config instanceof CellWidgetConfig )
      {
        inCell = true;
      }
      if( inCell && config instanceof IteratorEntryWidgetConfig )
      {
        // An iterator entry enclosing a cell is a boundary
        break;
      }
    }
    return config;
  }

  public String getExpressionsClass()
  {
    return _expressionsClass;
  }

  public void afterDeserialize()
  {

  }

  /**
   * An empty list becomes the shared immutable empty list; a non-empty list must be an ArrayList,
   * and is trimmed in place and returned.
   */
  protected <T> List<T> trimOrReplace( List<T> list )
  {
    if( list.isEmpty() )
    {
      return Collections.emptyList();
    }
    ((ArrayList<T>)list).trimToSize();
    return list;
  }

  /**
   * An empty map becomes the immutable empty map; otherwise a new HashMap copy replaces the
   * original, which is left unchanged.
   */
  protected <K, V> Map<K, V> trimOrReplace( Map<K, V> map )
  {
    if( map.isEmpty() )
    {
      return Collections.emptyMap();
    }
    Map<K, V> replacement = new HashMap<K, V>( map.size() );
    replacement.putAll( map );
    return replacement;
  }

  /**
   * Replaces every flag at once, overwriting values set by initFlags or setFlag.
   */
  public void setPackedFlags( int packedFlags )
  {
    _packedFlags = packedFlags;
  }
}
