/*
 * Configures a checked-values toolbar button. During precompile it resolves the iterator named by
 * the iterator attribute and records that iterator's entry name and entry type. It delegates the
 * row-action and pick-value attributes to a helper object. The iterator is first searched among
 * elements after this one, and failing that through shared sections reached by references, either
 * in this file or in each top-level file that references the button set. Precompile errors are
 * added when no iterator is found or when the candidates disagree on name or type.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.CheckedValuesActionConfig;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementConfigByIdCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.util.PCFTypeReference;
import com.elnovio.pl.web.widget.Widget;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/******
 * Represents an &lt;CheckedValuesToolbarButton&gt; element.
 */
public class CheckedValuesToolbarButtonWidgetConfig extends ToolbarButtonWidgetConfig implements CheckedValuesActionConfig
{
  /**
   * Holds the allCheckedRowsAction, checkedRowAction and pickValue attributes, and is created with
   * this config as its owner.
   */
  private final CheckedValuesAttributesConfigImpl _checkedValuesAttributes = new CheckedValuesAttributesConfigImpl( this );
  private String _iterator; //ID of iterator from which to gather checked values.
  /**
   * Entry name and entry type of the resolved iterator; both stay null until precompile finds one.
   */
  private String _elementName;
  private IType _elementType;

  //-------------------------------------------------------------------------------------------------------------------
  // Precompile
  protected void onPrecompile()
  {
    super.onPrecompile();
    // The iterator is resolved before the helper precompiles, so name and type are already
    // recorded when the helper runs.
    populateIteratorEntryValues();
    _checkedValuesAttributes.onPreCompile();
  }

  private void populateIteratorEntryValues()
  {
    // find IteratorWidgetConfig
    PCFElementConfig widget = PCFElementConfigFindUtil.findAfter( this, new PCFElementConfigByIdCriteria( getIterator() ) );
    IteratorWidgetConfig iterator;
    // The id may name a container rather than the iterator itself; in that case an iterator
    // descendant of it is taken.
    if( widget != null && !( widget instanceof IteratorWidgetConfig) )
    {
      iterator = PCFElementConfigFindUtil.findDescendent( widget, IteratorWidgetConfig.class );
    }
    else
    {
      iterator = (IteratorWidgetConfig) widget;
    }
    // On a local match, name and type come from that single iterator and no consistency checks
    // run.
    if( iterator != null )
    {
      _elementName = iterator.getEntryName();
      iterator.ensureTypesArePopulated();
      IType entryType = iterator.getEntryTypeForCells();
      assert entryType != null;
      _elementType = entryType;
    }
    else
    {
      // look in other PCFs to find iterator PCFElement by using the forwards references in this PCF
      PCFVerificationContextImpl.getCurrent();

      // Climbs to the topmost ancestor, which decides whether this button sits in a standalone
      // button set.
      PCFElementConfig rootConfig = this;
      while( rootConfig.getParent() != null )
      {
        rootConfig = rootConfig.getParent();
      }

      Set<IteratorWidgetConfig> iteratorWidgetConfigs = new HashSet<IteratorWidgetConfig>();

      // For a button set, each top-level file that references the set is loaded as type "pcf."
      // plus its id and searched, and a section file is searched once per mode config.
      if( rootConfig instanceof ToolbarButtonSetWidgetConfig )
      {
        List<String> references = PLDependencies.getPCFService().getPCFNodeMap().getTopLevelElementsReferencingToolbarButtonSet( rootConfig.getId() );
        for( String referencingWidgetID : references )
        {
          IPCFType type = (IPCFType) TypeSystem.getByFullNameIfValid( "pcf." + referencingWidgetID );
          if( type.getConfig() instanceof SectionWidgetConfig )
          {
            List<PCFElementConfig> refConfigs = ((SectionWidgetConfig)type.getConfig()).getConfigsForAllModes();
            for( PCFElementConfig refConfig : refConfigs )
            {
              findIteratorWidgetUsingForwardReferences( refConfig, iteratorWidgetConfigs );
            }
          }
          else
          {
            findIteratorWidgetUsingForwardReferences( type.getConfig(), iteratorWidgetConfigs );
          }
        }
      }
      else
      {
        // Otherwise only the forward references reachable from this button's own file tree are
        // searched.
        findIteratorWidgetUsingForwardReferences( this, iteratorWidgetConfigs );
      }

      // did we find any IteratorWidgetConfigs?
      if( iteratorWidgetConfigs.isEmpty() )
      {
        addPrecompileError( "Could not find iterator " + getIterator() + " for any referencing types", null );
      }
      // if we found more than one IteratorWidgetConfig, do they expose the same set of element names and entry types?
      for( IteratorWidgetConfig iteratorWidgetConfig : iteratorWidgetConfigs )
      {
        if( _elementName == null )
        {
          _elementName = iteratorWidgetConfig.getEntryName();
        }
        else if( !_elementName.equalsIgnoreCase( iteratorWidgetConfig.getEntryName() ) )
        {
          addPrecompileError( "Enclosing iterators expose different element names " + _elementName + ", " + iteratorWidgetConfig.getEntryName(), null );
        }
        // Types are populated before getEntryTypeForCells is read, both for the first candidate
        // and for the comparisons.
        iteratorWidgetConfig.ensureTypesArePopulated();
        if( _elementType == null )
        {
          IType entryType = iteratorWidgetConfig.getEntryTypeForCells();
          assert entryType != null : "entry type is null for iterator widget " + iteratorWidgetConfig.getFileAndLineNumber();
          _elementType = entryType;
        }
        else if( !_elementType.equals( iteratorWidgetConfig.getEntryTypeForCells() ) )
        {
          addPrecompileError( "Enclosing iterators expose different element types " + _elementType + ", " +
                  iteratorWidgetConfig.getEntryTypeForCells(), null );
        }
      }
    }
  }

  /**
   * Adds at most one iterator per call. It climbs to the root of refConfigRoot and scans each
   * other-file reference in that tree, following only shared-section constructor references. For
   * each mode config of a referenced section, it uses the config itself when its id equals the
   * iterator id ignoring case, otherwise a descendant with that id. A non-iterator match is
   * narrowed to an iterator descendant, and the first hit is added before the method returns.
   */
  private void findIteratorWidgetUsingForwardReferences( PCFElementConfig refConfigRoot, Set<IteratorWidgetConfig> iteratorWidgetConfigs )
  {
    while( refConfigRoot.getParent() != null )
    {
      refConfigRoot = refConfigRoot.getParent();
    }
    List<OtherFileRefConfig> descendents = PCFElementConfigFindUtil.findDescendents( refConfigRoot, OtherFileRefConfig.class );
    for( OtherFileRefConfig refConfig : descendents )
    {
      for( PCFTypeReference pcfTypeReference : refConfig.getRefExpressions() )
      {
        if( pcfTypeReference != null && pcfTypeReference instanceof PCFSharedSectionConstructorExpression )
        {
          List<PCFElementConfig> forwardRefs = ((PCFSharedSectionConstructorExpression) pcfTypeReference).getSectionConfig().getConfigsForAllModes();
          for( PCFElementConfig forwardRef : forwardRefs )
          {
            if( !forwardRef.getId().equalsIgnoreCase( getIterator() ) )
            {
              forwardRef = PCFElementConfigFindUtil.findDescendent( forwardRef, new PCFElementConfigByIdCriteria( getIterator() ) );
            }
            if( forwardRef != null && !( forwardRef instanceof IteratorWidgetConfig ) )
            {
              forwardRef = PCFElementConfigFindUtil.findDescendent( forwardRef, IteratorWidgetConfig.class );
            }
            if( forwardRef != null )
            {
              iteratorWidgetConfigs.add( (IteratorWidgetConfig) forwardRef );
              return;
            }
          }
        }
      }
    }
  }


  public void setIterator( String iterator )
  {
    _iterator = iterator;
  }

  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );
    // A button with no child elements must carry its own action, which the helper verifies.
    if( getChildren().isEmpty() )
    {
      verifyActionIsSpecified( context );
    }
  }

  public String getIteratorElementName()
  {
    return _elementName;
  }

  public IType getElementType()
  {
    return _elementType == null ? null : _elementType;
  }

  public String getIterator()
  {
    return _iterator;
  }

  public BaseMethodCall getAllCheckedRowsAction()
  {
    return _checkedValuesAttributes.getAllCheckedRowsAction();
  }

  public void setAllCheckedRowsAction( String allCheckedRowsAction )
  {
    _checkedValuesAttributes.setAllCheckedRowsAction( allCheckedRowsAction );
  }

  public BaseMethodCall getCheckedRowAction()
  {
    return _checkedValuesAttributes.getCheckedRowAction();
  }

  public void setCheckedRowAction( String checkedRowAction )
  {
    _checkedValuesAttributes.setCheckedRowAction( checkedRowAction );
  }

  public BaseMethodCall getPickValue()
  {
    return _checkedValuesAttributes.getPickValue();
  }

  public void setPickValue( String pickValue )
  {
    _checkedValuesAttributes.setPickValue( pickValue );
  }

  /**
   * Called by the widget during second-pass verification, so the helper can check the pick value
   * against that widget.
   */
  public void verifyPickValueInSecondPassVerify( PCFVerificationContext context, Widget widget )
  {
    _checkedValuesAttributes.verifyPickValueInSecondPassVerify( context, widget );
  }

  public void verifyActionIsSpecified( PCFVerificationContext context )
  {
    _checkedValuesAttributes.verifyActionIsSpecified( context );
  }
}
