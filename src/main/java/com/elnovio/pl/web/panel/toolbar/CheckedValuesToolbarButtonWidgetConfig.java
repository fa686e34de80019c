/*
 * Configures a toolbar button that acts on checked rows, exposing its iterator id and its row
 * actions, and works out which iterator's entries it acts on. The inner ElementInfo resolves an
 * element name and type. With a referenced iterator, or a button set that lists required
 * iterators, the name is "element" and the type comes from the iterator config. Otherwise it looks
 * up the iterator by id, then searches shared-section references from the root config. Problems
 * are reported as errors to the current verification context rather than thrown.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.action.CheckedValuesActionConfig;
import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigByIdCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.schema.current.HasIterator;
import com.elnovio.pl.web.symbol.ReferencedWidgetElementConfig;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.util.PCFTypeReference;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CheckedValuesToolbarButtonWidgetConfig extends ToolbarButtonWidgetConfig implements CheckedValuesActionConfig
{
  @Override
  public String getIterator()
  {
    // The iterator id is read from _iterator2, and ElementInfo uses it for its by-id lookups.
    return _iterator2;
  }

  @Override
  public IMethodHandle getAllCheckedRowsAction() {
    return _allCheckedRowsAction;
  }

  @Override
  public IMethodHandle getCheckedRowAction() {
    return _checkedRowAction;
  }

  @Override
  public IMethodHandle getPickValue() {
    return _pickValue;
  }

  /**
   * All resolution happens in the constructor, and _elementType stays null when the referenced
   * iterator config is absent.
   */
  private class ElementInfo
  {
    ElementInfo()
    {
      // Fetched up front so that, when no iterator is referenced, it can be checked for a
      // button-set boundary.
      PCFElementConfig boundaryConfig = getBoundaryConfig();

      if (hasRefedIterator())
      {
        _elementName = "element";
        setElementType();
      }
      else if(boundaryConfig instanceof ToolbarButtonSetWidgetConfig)
      {
        List<ReferencedWidgetElementConfig> requiredIters = ((ToolbarButtonSetWidgetConfig)boundaryConfig).getReferencedIterators();
        // A button set that lists referenced iterators is handled like a referenced iterator,
        // while an empty list falls back to the lookup by id.
        if(!requiredIters.isEmpty())
        {
          _elementName = "element";
          setElementType();
        }
        else
        {
          populateIteratorEntryValuesOld();
        }
      }
      else
      {
        populateIteratorEntryValuesOld();
      }
    }

    private void setElementType()
    {
      HasIterator iterator = getIteratorConfig();
      if (iterator != null) {
        _elementType = iterator.getIteratorValueType();
      }
    }

    private void populateIteratorEntryValuesOld()
    {
      // Looks up, through findAfter, the config whose id equals getIterator().
      PCFElementConfig widget = PCFElementConfigFindUtil.findAfter(CheckedValuesToolbarButtonWidgetConfig.this, new PCFElementConfigByIdCriteria(getIterator()));

      IteratorWidgetConfig iterator;
      // If the id names something other than an iterator, an iterator beneath it is taken via
      // findDescendent. A matching iterator, or null, is used as is.
      if (widget != null && !(widget instanceof IteratorWidgetConfig)) {
        iterator = PCFElementConfigFindUtil.findDescendent(widget, IteratorWidgetConfig.class);
      }
      else {
        iterator = (IteratorWidgetConfig)widget;
      }

      if (iterator != null) {
        _elementName = iterator.getEntryName();
        IType entryType = iterator.getEntryTypeForCells();
        // The entry type is asserted non-null, so with assertions disabled a null type would be
        // stored.
        assert entryType != null;
        _elementType = entryType;
      }
      else {
        PCFVerificationContextImpl context = PCFVerificationContextImpl.getCurrent();
        PCFElementConfig rootConfig = CheckedValuesToolbarButtonWidgetConfig.this;
        // Climbs to the root config so the reference search covers the whole tree rather than this
        // button's subtree.
        while(rootConfig.getParent() != null)
          rootConfig = rootConfig.getParent();
        Set<IteratorWidgetConfig> iteratorWidgetConfigs = new HashSet<>();
        if(rootConfig instanceof ToolbarButtonSetWidgetConfig)
        {
          Set<String> references = new HashSet<>();
          for(String referencingWidgetID : references)
          {
            PCFElementConfig config = PLDependencies.getPCFService().getCompiledConfigById(referencingWidgetID);
            if(config instanceof SectionWidgetConfig)
            {
              List<PCFElementConfig> refConfigs = ((SectionWidgetConfig)config).getConfigsForAllModes();
              for(PCFElementConfig refConfig: refConfigs)
              {
                context.addError(CheckedValuesToolbarButtonWidgetConfig.this, new DisplayKey("Java.Web.PCFVerification.CheckedValuesToolbarButtonWidget.NoIterator"), getIterator());
                findIteratorWidgetUsingForwardReferences(refConfig, iteratorWidgetConfigs);
              }
            }
            else
            {
              context.addError(CheckedValuesToolbarButtonWidgetConfig.this, new DisplayKey("Java.Web.PCFVerification.CheckedValuesToolbarButtonWidget.NoIterator"), getIterator());
              findIteratorWidgetUsingForwardReferences(config, iteratorWidgetConfigs);
            }
          }
        }
        else
        {
          findIteratorWidgetUsingForwardReferences(CheckedValuesToolbarButtonWidgetConfig.this, iteratorWidgetConfigs);
        }
        // When no iterator is found at all, an error is reported and the name becomes "error" and
        // the type TypeSystem's error type, so neither stays null.
        if(iteratorWidgetConfigs.isEmpty())
        {
          context.addError(CheckedValuesToolbarButtonWidgetConfig.this, new DisplayKey("Java.Web.PCFVerification.CheckedValuesToolbarButtonWidget.NoIterator"), getIterator());
          _elementName = "error";
          _elementType = TypeSystem.getErrorType();
        }
        // The first iterator visited sets the name and type, and each later one is compared with
        // them: names case-insensitively, types with equals. A mismatch adds an error but keeps
        // the first values, and HashSet iteration order decides which iterator comes first.
        for(IteratorWidgetConfig iteratorWidgetConfig : iteratorWidgetConfigs)
        {
          if(_elementName == null)
            _elementName = iteratorWidgetConfig.getEntryName();
          else if(!_elementName.equalsIgnoreCase(iteratorWidgetConfig.getEntryName()))
          {
            context.addError(CheckedValuesToolbarButtonWidgetConfig.this, new DisplayKey("Java.Web.PCFVerification.CheckedValuesToolbarButtonWidget.IteratorsExposeDifferentNames"), _elementName, iteratorWidgetConfig.getEntryName());
          }
          if(_elementType == null)
          {
            IType entryType = iteratorWidgetConfig.getEntryTypeForCells();
            assert entryType != null : "entry type is null for iterator widget " + iteratorWidgetConfig.getFileAndLineNumber();
            _elementType = entryType;
          }
          else if(!_elementType.equals(iteratorWidgetConfig.getEntryTypeForCells()))
          {
            context.addError(CheckedValuesToolbarButtonWidgetConfig.this, new DisplayKey("Java.Web.PCFVerification.CheckedValuesToolbarButtonWidget.IteratorsExposeDifferentTypes"), _elementType, iteratorWidgetConfig.getEntryTypeForCells());
          }
        }
      }
    }

    private void findIteratorWidgetUsingForwardReferences(PCFElementConfig refConfigRoot, Set<IteratorWidgetConfig> iteratorWidgetConfigs)
    {
      // Starts from the root so that every other-file reference in the whole tree is scanned,
      // excluding button-set references.
      while(refConfigRoot.getParent() != null)
        refConfigRoot = refConfigRoot.getParent();
      List<OtherFileRefConfig> descendents = PCFElementConfigFindUtil.findDescendents(refConfigRoot, new PCFElementConfigFindCriteria()
      {
        @Override
        public boolean isMatch(PCFElementConfig pcfElementConfig)
        {
          return pcfElementConfig instanceof OtherFileRefConfig &&
                  !(pcfElementConfig instanceof ToolbarButtonSetRefWidgetConfig);
        }
      });
      for(OtherFileRefConfig refConfig : descendents)
      {
        for(PCFTypeReference pcfTypeReference : refConfig.getRefExpressions())
        {
          if(pcfTypeReference != null && pcfTypeReference instanceof PCFSharedSectionConstructorExpression)
          {
            SectionWidgetConfig sectionConfig = ((PCFSharedSectionConstructorExpression) pcfTypeReference).getSectionConfig();
            if(sectionConfig != null)
            {
              List<PCFElementConfig> forwardRefs = sectionConfig.getConfigsForAllModes();
              for(PCFElementConfig forwardRef: forwardRefs)
              {
                // Each forward reference is resolved from its root. If the root's id is not the
                // iterator id, the config with that id is searched for below it. If the result is
                // not an iterator, an iterator beneath it is searched for.
                forwardRef = forwardRef.getRoot();
                if(!forwardRef.getId().equalsIgnoreCase(getIterator()))
                  forwardRef = PCFElementConfigFindUtil.findDescendent(forwardRef, new PCFElementConfigByIdCriteria(getIterator()));
                if(forwardRef != null && !(forwardRef instanceof IteratorWidgetConfig))
                  forwardRef = PCFElementConfigFindUtil.findDescendent(forwardRef, IteratorWidgetConfig.class);
                if(forwardRef != null)
                {
                  // At most one iterator is added per call: returning at the first match leaves
                  // later references and sections unexamined.
                  iteratorWidgetConfigs.add((IteratorWidgetConfig)forwardRef);
                  // exit out of the loop as soon as we find one with an iterator at any level
                  return;
                }
              }
            }
          }
        }
      }
    }

    String _elementName;
    IType _elementType;
  }

  /**
   * These action and pick-value handles are returned as stored and are null when never assigned.
   */
  private IMethodHandle _checkedRowAction;
  private IMethodHandle _allCheckedRowsAction;
  private IMethodHandle _pickValue;
  private String _iterator2;
}
