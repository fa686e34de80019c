/*
 * Models one entry of an iterator widget. It holds the entry's value, builds its children from the
 * config's child configs after creation, and exposes the entry value and its variable children as
 * named properties. Variables are initialized in onEnter and again in onPreRender unless the enter
 * pass already did so since the last value change. Checked state, selection against an optional
 * list detail panel, and the added and blank states are tracked through element flags and
 * descendants. A newly created entry focuses its first editable, focusable value widget during
 * prerender, prerendering panel refs if none is found at first.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFElementFlag;
import com.elnovio.pl.web.config.PCFNativePropertyProvider;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.panel.PanelRefWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.symbol.VariableElement;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IteratorEntryWidget<T extends IteratorEntryWidgetConfig> extends Widget<T> implements PCFNativePropertyProvider
{
  private static final PCFElementFindCriteria EDITABLE_VALUE_WIDGET_CRITERIA = new PCFElementFindCriteria()
  {
    public boolean isMatch( PCFElement elem )
    {
      // The first focusable ValueWidget with an id
      return elem instanceof ValueWidget && !(elem instanceof IteratorEntryCheckBoxWidget)
             && ((ValueWidget)elem).isEditable( null )
             && ((Widget)elem).allowsRenderId()
             && ((ValueWidget)elem).isFocusable( null );
    }
  };
  /**
   * Null when the iterator has no list detail panel, and then isSelected is always false.
   */
  private ListDetailPanelWidget _listDetailPanel;
  private Object _value;
  /**
   * Cached id of the value within the iterator; -1 means it is not yet computed and will be
   * fetched lazily.
   */
  private int _entryValueId = -1;
  /**
   * Indexes variable children by name for property access; kept in step by addToChildren and
   * clearChildren.
   */
  private Map<String, PCFElement> _variables = new HashMap<>();
  /**
   * Set by setNewlyCreated and consumed by the next onPreRender, which clears it after the focus
   * attempt.
   */
  private boolean _newlyCreated;

  public IteratorEntryWidget( T config, Object value, boolean isBlankEntry, ListDetailPanelWidget listDetailPanel)
  {
    super( config );

    setFlag( PCFElementFlag.ITERATOR_ENTRY_BLANK, isBlankEntry );
    _listDetailPanel = listDetailPanel;

    _value = value;
  }

  @Override
  protected void addToChildren( PCFElement widget, int index )
  {
    super.addToChildren( widget, index );

    if( widget instanceof VariableElement )
    {
      _variables.put( ((VariableElement)widget).getName(), widget );
    }
  }

  @Override
  protected void clearChildren()
  {
    super.clearChildren();
    _variables.clear();
  }

  @Override
  protected void onPostCreate( PCFVerificationContext context )
  {
    super.onPostCreate( context );
    // Children are generated only after the superclass's post-create step has run.
    generateChildElements();
  }

  protected void generateChildElements()
  {
    List childConfigs = getConfig().getChildConfigs();

    for( Object childConfigObject : childConfigs )
    {
      PCFElementConfig config = (PCFElementConfig)childConfigObject;
      PCFElement element = config.generatePCFElements();
      add( element );
    }
  }

  public IteratorWidget<?> getIteratorWidget()
  {
    // Found by searching ancestors, so it works even when the entry is nested below the iterator.
    return PCFElementFindUtil.findAncestorByClass( this, PCFElementByClassCriteria.ITERATOR_WIDGET );
  }

  public Object removeValue()
  {
    Object deletedValue = getValue();

    IMethodHandle toRemove = getConfig().getIteratorConfig().getToRemove();

    if( toRemove != null )
    {
      // The toRemove expression runs first, then the value is removed from the iterator data
      // through the direct parent, which must therefore be an IteratorWidget.
      toRemove.invoke( getIteratorWidget(), _value );

      IteratorWidget iteratorWidget = ((IteratorWidget)getParent());
      iteratorWidget.getIteratorData().removeEntry( deletedValue );

      return deletedValue;
    }
    else
    {
      throw new IllegalStateException( "No toRemove expression found on " + this );
    }
  }

  public Object getValue()
  {
    return _value;
  }

  public void setValue(Object entryValue)
  {
    _value = entryValue;
    // A new value invalidates the cached id and forces the next prerender to initialize the
    // variables again.
    _entryValueId = -1;
    setFlag( PCFElementFlag.VARIABLES_WERE_INITIALIZED_ON_ENTER, false );
  }

  public boolean isChecked()
  {
    return isChecked( this );
  }

  /**
   * Searches depth first for a visible, checked entry checkbox and stops at the first match.
   */
  private boolean isChecked( PCFElement elem )
  {
    if( elem instanceof IteratorEntryCheckBoxWidget )
    {
      if( ((IteratorEntryCheckBoxWidget)elem).isVisible() )
      {
        IteratorEntryCheckBoxWidget checkBox = (IteratorEntryCheckBoxWidget)elem;
        if( checkBox.isChecked() )
        {
          return true;
        }
      }
    }

    Iterator iterator = elem.iterateChildren();
    while( iterator.hasNext() )
    {
      PCFElement child = (PCFElement)iterator.next();
      // Nested entries are skipped so that their checkboxes do not make this entry count as
      // checked.
      if( !(child instanceof IteratorEntryWidget) )
      {
        if( isChecked( child ) )
        {
          return true;
        }
      }
    }

    return false;
  }

  public void setChecked( boolean checked )
  {
    // Only the first checkbox descendant found is set; with none present, the call does nothing.
    IteratorEntryCheckBoxWidget checkBox = PCFElementFindUtil.findDescendentByClass( this, IteratorEntryCheckBoxWidget.class );
    if( checkBox != null )
    {
      checkBox.setCheckedValue( checked );
    }
  }

  public boolean isSelected()
  {
    if( _listDetailPanel != null )
    {
      Object currentSelection = _listDetailPanel.getCurrentSelection();
      // Matches by equals against the panel's current selection, and a null selection never
      // matches.
      return currentSelection != null && currentSelection.equals( _value );
    }

    return false;
  }

  public void markAsAdded()
  {
    setFlag( PCFElementFlag.ITERATOR_ENTRY_ADDED, true );
  }

  public boolean isAdded()
  {
    return getFlag( PCFElementFlag.ITERATOR_ENTRY_ADDED );
  }

  public boolean isBlankEntry()
  {
    if( getFlag( PCFElementFlag.ITERATOR_ENTRY_BLANK ) )
    {
      // A blank entry stops being blank once any value widget in it changes, or, when the entry is
      // selected, once any value widget on the detail panel's current card changes.
      if( ValueWidget.anyValueWidgetChanged( this ) ||
        (isSelected() && ValueWidget.anyValueWidgetChanged( _listDetailPanel.getCardView().getCurrentCard() )) )
      {
        markEntryChanged();
      }
    }

    return getFlag( PCFElementFlag.ITERATOR_ENTRY_BLANK );
  }

  public void markEntryChanged()
  {
    setFlag( PCFElementFlag.ITERATOR_ENTRY_BLANK, false );
  }

  @Override
  protected boolean onValidateModel()
  {
    //Blank entries need no validation.
    boolean valid = isBlankEntry() || super.onValidateModel();
    return valid;
  }

  ListDetailPanelWidget getListDetailPanel()
  {
    return _listDetailPanel;
  }

  @Override
  public Object getPropertyValue( String elementName )
  {
    // The entry name gives the iterated value; any other name must be a registered variable child.
    if( elementName.equals( getConfig().getEntryName() ) )
    {
      return _value;
    }
    else
    {
      return ((VariableElement)_variables.get( elementName )).getValue();
    }
  }

  @Override
  public void setPropertyValue( String elementName, Object value )
  {
    if( elementName.equals( getConfig().getEntryName() ) )
    {
      // The entry value is read-only through properties and can only be replaced with setValue.
      throw new IllegalStateException( "Cannot set the value of an iterator entry widget" );
    }
    else
    {
      ((VariableElement)_variables.get( elementName )).setValue( value );
    }
  }


  public PCFElement getParentScopeContainer()
  {
    PCFElement parent = super.getParentScopeContainer();
    if( parent instanceof IteratorEntryWidget && parent.getConfig() == getConfig() )
    {
      // An enclosing entry of the same config is skipped when resolving the scope container.
      return parent.getParentScopeContainer();
    }
    else
    {
      return parent;
    }
  }

  @Override
  protected void onEnter()
  {
    // Init variables that are used during onPreRender
    getConfig().initVars( this );
    // Marks the variables as fresh so that the following onPreRender does not initialize them a
    // second time.
    setFlag( PCFElementFlag.VARIABLES_WERE_INITIALIZED_ON_ENTER, true );
    super.onEnter();
  }

  @Override
  protected boolean onPreRender( boolean updateSelectedTabDetails )
  {
    // The flag lets one initialization serve both onEnter and onPreRender; it is reset here so
    // later prerenders initialize again.
    if( !getFlag( PCFElementFlag.VARIABLES_WERE_INITIALIZED_ON_ENTER ) )
    {
      // Init variables that are used during onPreRender
      getConfig().initVars( this );
    }
    else
    {
      setFlag( PCFElementFlag.VARIABLES_WERE_INITIALIZED_ON_ENTER, false );
    }
    // Clears the cached auto id so it is recomputed from the entry's current position.
    clearAutoId();

    boolean rtn = super.onPreRender( updateSelectedTabDetails );

    if( _newlyCreated )
    {
      //focus the first editable widget, prerendering panel refs if needed to find one.
      ValueWidget valueWidget = (ValueWidget)PCFElementFindUtil.findDescendantByCriteria( this, EDITABLE_VALUE_WIDGET_CRITERIA );
      if( valueWidget == null )
      {
        List<PanelRefWidget> refs = PCFElementFindUtil.findDescendentsByClass( this, PanelRefWidget.class );
        // Panel refs are prerendered one at a time, and the search repeats after each, stopping
        // once an editable widget appears.
        for( Iterator<PanelRefWidget> it = refs.iterator(); (valueWidget == null && it.hasNext()); )
        {
          PanelRefWidget ref = it.next();
          ref.preRender( null );
          valueWidget = (ValueWidget)PCFElementFindUtil.findDescendantByCriteria( this, EDITABLE_VALUE_WIDGET_CRITERIA );
        }
      }

      if( valueWidget != null )
      {
        valueWidget.focus( Location.FocusOriginType.NEW_ITERATOR_ENTRY );
      }

      _newlyCreated = false;
    }
    return rtn;
  }

  @Override
  public void onPostCommitChanges()
  {
    super.onPostCommitChanges();
    
    // Committed entries are no longer marked as added.
    setFlag( PCFElementFlag.ITERATOR_ENTRY_ADDED, false );
  }

  public Boolean startChecked()
  {
    IteratorWidget iterator = getIteratorWidget();
    if( iterator instanceof RowIteratorWidget )
    {
      IMethodHandle startCheckedExpression = ((RowIteratorWidget)iterator).getStartChecked();
      // A missing startChecked expression means the entry starts unchecked.
      return startCheckedExpression == null ? Boolean.FALSE : (Boolean)startCheckedExpression.invoke( iterator, getValue() );
    }

    return Boolean.FALSE;
  }

  public Boolean isCheckboxVisible()
  {
    IteratorWidget iterator = getIteratorWidget();
    if( iterator instanceof RowIteratorWidget && (((RowIteratorWidget)iterator).hasCheckBoxes()) )
    {
      IMethodHandle checkBoxVisibleExpression = getConfig().getCheckBoxVisibleExpression();
      // Checkboxes are visible by default only when the row iterator has checkboxes; the config
      // expression can override that.
      return checkBoxVisibleExpression == null ? Boolean.TRUE : (Boolean)checkBoxVisibleExpression.invoke( this );
    }

    return Boolean.FALSE;
  }

  public Boolean canPick()
  {
    IteratorWidget iterator = getIteratorWidget();
    if( iterator instanceof RowIteratorWidget && (((RowIteratorWidget)iterator).hasPickerColumn()) )
    {
      IMethodHandle canPickMethod = getConfig().getCanPickMethod();
      // Picking is allowed by default when the row iterator has a picker column.
      return canPickMethod == null ? Boolean.TRUE : (Boolean)canPickMethod.invoke( this );
    }

    return Boolean.FALSE;
  }

  public String selectLabel()
  {
    return getConfig().getSelectLabelMethod() == null ? null : (String)getConfig().getSelectLabelMethod().invoke( this );
  }

  public void setNewlyCreated()
  {
    _newlyCreated = true;
  }

  public boolean isNewlyCreated()
  {
    return _newlyCreated;
  }

  public int getEntryValueId()
  {
    // Computed on first use and cached until setValue resets it.
    if( _entryValueId < 0 )
    {
      IteratorWidget iteratorWidget = getIteratorWidget();
      _entryValueId = iteratorWidget.getIdForValue( _value );
    }
    return _entryValueId;
  }

  protected String generateAutoId()
  {
    // The auto id is this entry's position among its sibling entries, so the third entry gets "2";
    // the exception is thrown if this entry is not among its parent's entries.
    List entries = getParent().getChildren( PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET );
    for( int i = 0, numEntries = entries.size(); i < numEntries; i++ )
    {
      if( entries.get( i ) == this )
      {
        return String.valueOf( i );
      }
    }
    throw new IllegalStateException();
  }
}
