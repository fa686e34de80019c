/*
 * Resolves, lazily, the name and type of the element that a checked-values toolbar button acts on,
 * and the type of its optional pick value. An ElementInfo is built once, on the first call to
 * getIteratorElementName or getElementType. When a referenced iterator is available, directly or
 * through a ToolbarButtonSetWidgetConfig boundary, the name is the fixed "element" and the type
 * comes from getIteratorConfig. Otherwise the iterator is looked up by the id from getIterator,
 * first after this config and then through shared-section references from the root of the config
 * tree. Problems are reported as errors on the current PCFVerificationContextImpl.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.action.CheckedValuesActionConfig;
import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.expression.GosuMethodHandle;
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
import gw.util.concurrent.LockingLazyVar;
import gw.util.concurrent.LocklessLazyVar;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CheckedValuesToolbarButtonWidgetConfig extends ToolbarButtonWidgetConfig
    implements CheckedValuesActionConfig
{

  /**
   * Both fields are set only by the constructor's chosen path. Either can stay null, for example
   * when setElementType finds no iterator config.
   */
  private class ElementInfo
  {
    String _elementName;
    IType _elementType;

    ElementInfo() {
      PCFElementConfig boundaryConfig = CheckedValuesToolbarButtonWidgetConfig.this.getBoundaryConfig();
      // The branches are tried in order: a referenced iterator, then a button-set boundary with a
      // non-empty list of referenced iterators, and finally the lookup by iterator id.
      if (CheckedValuesToolbarButtonWidgetConfig.this.hasRefedIterator()) {
        // The fixed name "element" is used on both referenced-iterator paths, whatever entry name
        // the iterator itself declares.
        this._elementName = "element";
        this.setElementType();
      } else if (boundaryConfig instanceof ToolbarButtonSetWidgetConfig) {
        List<ReferencedWidgetElementConfig> requiredIters = ((ToolbarButtonSetWidgetConfig)boundaryConfig).getReferencedIterators();
        if (!requiredIters.isEmpty()) {
          this._elementName = "element";
          this.setElementType();
        } else {
          this.populateIteratorEntryValuesOld();
        }
      } else {
        this.populateIteratorEntryValuesOld();
      }

    }

    /**
     * When getIteratorConfig returns null, _elementType is left null and no error is reported
     * here.
     */
    private void setElementType() {
      HasIterator iterator = CheckedValuesToolbarButtonWidgetConfig.this.getIteratorConfig();
      if (iterator != null) {
        this._elementType = iterator.getIteratorValueType();
      }

    }

    /**
     * If the widget found by id is not itself an iterator, its IteratorWidgetConfig descendant is
     * used. A null widget casts to null and falls through to the fallback search.
     */
    private void populateIteratorEntryValuesOld() {
      PCFElementConfig widget = PCFElementConfigFindUtil.findAfter(CheckedValuesToolbarButtonWidgetConfig.this, new PCFElementConfigByIdCriteria(CheckedValuesToolbarButtonWidgetConfig.this.getIterator()));
      IteratorWidgetConfig iterator;
      if (widget != null && !(widget instanceof IteratorWidgetConfig)) {
        iterator = PCFElementConfigFindUtil.findDescendent(widget, IteratorWidgetConfig.class);
      } else {
        iterator = (IteratorWidgetConfig)widget;
      }

      if (iterator != null) {
        this._elementName = iterator.getEntryName();
        IType entryType = iterator.getEntryTypeForCells();
        // With assertions disabled, a null entry type is stored as-is.
        assert entryType != null;

        this._elementType = entryType;
      } else {
        PCFVerificationContextImpl context = PCFVerificationContextImpl.getCurrent();

        // Walk up to the root of this config tree
        PCFElementConfig rootConfig;
        // The loop body is empty; only the loop header's update moves rootConfig up the parent
        // chain until getParent returns null.
        for(rootConfig = CheckedValuesToolbarButtonWidgetConfig.this; rootConfig.getParent() != null; rootConfig = rootConfig.getParent()) {
        }

        Set<IteratorWidgetConfig> iteratorWidgetConfigs = new HashSet<>();
        if (rootConfig instanceof ToolbarButtonSetWidgetConfig) {
          Set<String> references = new HashSet<>();
          for (String referencingWidgetID : references) {
            PCFElementConfig config = PLDependencies.getPCFService().getCompiledConfigById(referencingWidgetID);
            if (config instanceof SectionWidgetConfig) {
              List<PCFElementConfig> refConfigs = ((SectionWidgetConfig)config).getConfigsForAllModes();
              for (PCFElementConfig refConfig : refConfigs) {
                context.addError(CheckedValuesToolbarButtonWidgetConfig.this, new DisplayKey("Java.Web.PCFVerification.CheckedValuesToolbarButtonWidget.NoIterator"), CheckedValuesToolbarButtonWidgetConfig.this.getIterator());
                this.findIteratorWidgetUsingForwardReferences(refConfig, iteratorWidgetConfigs);
              }
              continue;
            }
            context.addError(CheckedValuesToolbarButtonWidgetConfig.this, new DisplayKey("Java.Web.PCFVerification.CheckedValuesToolbarButtonWidget.NoIterator"), CheckedValuesToolbarButtonWidgetConfig.this.getIterator());
            this.findIteratorWidgetUsingForwardReferences(config, iteratorWidgetConfigs);
          }
        } else {
          // This config is passed as the start point; the called method climbs to its root itself.
          this.findIteratorWidgetUsingForwardReferences(CheckedValuesToolbarButtonWidgetConfig.this, iteratorWidgetConfigs);
        }

        // When nothing is found, the error is reported and the sentinel name "error" and the type
        // system's error type are stored. The loop below then has nothing to visit.
        if (iteratorWidgetConfigs.isEmpty()) {
          context.addError(CheckedValuesToolbarButtonWidgetConfig.this, new DisplayKey("Java.Web.PCFVerification.CheckedValuesToolbarButtonWidget.NoIterator"), CheckedValuesToolbarButtonWidgetConfig.this.getIterator());
          this._elementName = "error";
          this._elementType = TypeSystem.getErrorType();
        }

        // The first iterator visited sets the name and type. Any later one only produces an error
        // if its name differs, ignoring case, or its type is not equal; the first values are kept.
        for (IteratorWidgetConfig iteratorWidgetConfig : iteratorWidgetConfigs) {
          if (this._elementName == null) {
            this._elementName = iteratorWidgetConfig.getEntryName();
          } else if (!this._elementName.equalsIgnoreCase(iteratorWidgetConfig.getEntryName())) {
            context.addError(CheckedValuesToolbarButtonWidgetConfig.this, new DisplayKey("Java.Web.PCFVerification.CheckedValuesToolbarButtonWidget.IteratorsExposeDifferentNames"), this._elementName, iteratorWidgetConfig.getEntryName());
          }

          if (this._elementType == null) {
            IType entryType = iteratorWidgetConfig.getEntryTypeForCells();

            assert entryType != null : "entry type is null for iterator widget " + iteratorWidgetConfig.getFileAndLineNumber();

            this._elementType = entryType;
          } else if (!this._elementType.equals(iteratorWidgetConfig.getEntryTypeForCells())) {
            context.addError(CheckedValuesToolbarButtonWidgetConfig.this, new DisplayKey("Java.Web.PCFVerification.CheckedValuesToolbarButtonWidget.IteratorsExposeDifferentTypes"), this._elementType, iteratorWidgetConfig.getEntryTypeForCells());
          }
        }
      }

    }

    /**
     * Searches the whole tree that contains refConfigRoot, not just its subtree, because the loop
     * below first climbs to the root. Only the local parameter is reassigned.
     */
    private void findIteratorWidgetUsingForwardReferences(PCFElementConfig refConfigRoot, Set<IteratorWidgetConfig> iteratorWidgetConfigs) {
      // Walk up to the root of the referenced config tree
      for(; refConfigRoot.getParent() != null; refConfigRoot = refConfigRoot.getParent()) {
      }

      List<OtherFileRefConfig> descendents = PCFElementConfigFindUtil.findDescendents(refConfigRoot, new PCFElementConfigFindCriteria() {
        @Override
        public boolean isMatch(PCFElementConfig panelWidgetConfig) {
          // Button-set references are excluded, so only other cross-file references are followed.
          return panelWidgetConfig instanceof OtherFileRefConfig && !(panelWidgetConfig instanceof ToolbarButtonSetRefWidgetConfig);
        }
      });

      for (OtherFileRefConfig refConfig : descendents) {
        for (PCFTypeReference pcfTypeReference : refConfig.getRefExpressions()) {
          if (pcfTypeReference != null && pcfTypeReference instanceof PCFSharedSectionConstructorExpression) {
            SectionWidgetConfig sectionConfig = ((PCFSharedSectionConstructorExpression)pcfTypeReference).getSectionConfig();
            if (sectionConfig != null) {
              List<PCFElementConfig> forwardRefs = sectionConfig.getConfigsForAllModes();
              // Each mode's config of the shared section is checked. The section root counts as a
              // match if its id equals getIterator ignoring case; otherwise a descendant with that
              // id is searched for.
              for (PCFElementConfig forwardRef : forwardRefs) {
                forwardRef = forwardRef.getRoot();
                if (!forwardRef.getId().equalsIgnoreCase(CheckedValuesToolbarButtonWidgetConfig.this.getIterator())) {
                  forwardRef = PCFElementConfigFindUtil.findDescendent(forwardRef, new PCFElementConfigByIdCriteria(CheckedValuesToolbarButtonWidgetConfig.this.getIterator()));
                }

                // A matched widget that is not an iterator is narrowed to its IteratorWidgetConfig
                // descendant.
                if (forwardRef != null && !(forwardRef instanceof IteratorWidgetConfig)) {
                  forwardRef = PCFElementConfigFindUtil.findDescendent(forwardRef, IteratorWidgetConfig.class);
                }

                if (forwardRef != null) {
                  iteratorWidgetConfigs.add((IteratorWidgetConfig)forwardRef);
                  // Returning here ends the whole search, so each call adds at most one iterator.
                  return;
                }
              }
            }
          }
        }
      }
    }
  }

  private IMethodHandle _checkedRowAction;
  private IMethodHandle _allCheckedRowsAction;
  private IMethodHandle _pickValue;
  /**
   * Holds null unless _pickValue is a GosuMethodHandle; in that case it holds the expression type
   * reported by that handle. It is computed on the first get.
   */
  private transient LocklessLazyVar<IType> _pickValueType = new LocklessLazyVar<IType>() {
    @Override
    protected IType init() {
      return CheckedValuesToolbarButtonWidgetConfig.this._pickValue instanceof GosuMethodHandle ? (IType)((GosuMethodHandle) CheckedValuesToolbarButtonWidgetConfig.this._pickValue).getExpressionTypeIfExpression() : null;
    }
  };
  /**
   * ElementInfo is constructed once, on the first get, and both getters below then read the same
   * instance.
   */
  private LockingLazyVar<ElementInfo> _elementInfo = new LockingLazyVar<ElementInfo>() {
    @Override
    protected ElementInfo init() {
      return CheckedValuesToolbarButtonWidgetConfig.this.new ElementInfo();
    }
  };
  /**
   * This is the widget id that the lookups by id match against, ignoring case.
   */
  private String _iterator2;

  @Override
  public String getIteratorElementName() {
    return ((ElementInfo)_elementInfo.get())._elementName;
  }

  @Override
  public IType getElementType() {
    return ((ElementInfo)this._elementInfo.get())._elementType;
  }

  @Override
  public String getIterator() {
    return this._iterator2;
  }

  @Override
  public IMethodHandle getAllCheckedRowsAction() {
    return this._allCheckedRowsAction;
  }

  @Override
  public IMethodHandle getCheckedRowAction() {
    return this._checkedRowAction;
  }

  @Override
  public IMethodHandle getPickValue() {
    return _pickValue;
  }

  @Override
  public IType getPickValueType() {
    return (IType)this._pickValueType.get();
  }
}
