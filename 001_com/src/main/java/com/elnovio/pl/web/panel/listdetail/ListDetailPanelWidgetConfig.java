/*
 * Holds the configuration of a list-detail panel: the name and type of its current selection, a
 * lock-while-editing flag and a selectionOnEnter expression. During type population it publishes
 * the selection as a named symbol for child expressions. Verification then requires exactly one
 * list view and one card view among its children, with the list view first. Its code generator
 * adds to the generated type a property bound to the runtime widget's current selection, plus
 * startEditing, commit, cancel and loadFromDB methods that forward to the widget's location. The
 * selection type must be set before onPopulateTypes runs, or a precompile error is recorded.
 */
package com.elnovio.pl.web.panel.listdetail;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFType;
import com.elnovio.pl.web.config.PCFTypeScope;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.SectionWidgetConfigCodeGen;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsObject;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.metadata.callhandler.NonDisplayableException;
import com.elnovio.pl.web.listview.ListViewWidgetConfig;
import com.elnovio.pl.web.panel.AbstractPanelDefWidgetConfig;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;
import com.elnovio.pl.web.panel.card.CardViewWidgetConfig;

import gw.lang.GosuShop;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.java.IJavaType;

import java.util.List;

import pcf.api.ListDetail;

public class ListDetailPanelWidgetConfig extends AbstractPanelDefWidgetConfig {

  /**
   * The same interface name as pcf.api.ListDetail, which the code generator adds to top-level
   * generated types.
   */
  public static final String BASE_ListDetailPanel_CLASS_NAME = "pcf.api.ListDetail";

  private String _selectionName;
  /**
   * Resolved only when get() is called in onPopulateTypes; it can be set directly or built from a
   * type name string.
   */
  private LazyType _selectionType;
  private boolean _lockWhileEditing;

  public String getBaseSectionTypeName() {
    return BASE_ListDetailPanel_CLASS_NAME;
  }

  public PCFClassCodeGeneratorDelegate getCodeGenerator() {
    // A new generator is built on each call; as an inner-class instance it reads this config's
    // selection name and type.
    return new ListDetailPanelWidgetConfigCodeGen(this);
  }

  /**
   * Stores the selectionOnEnter expression text given to the setter and hands it back from get()
   * as a BaseMethodCall.
   */
  private NoArgExpression _selectionOnEnter = new NoArgExpressionAsObject(this, "selectionOnEnter");

  public boolean isLockWhileEditing() {
    return _lockWhileEditing;
  }

  /**
   * True to lock this ListDetailPanel while editing
   *
   * @gw.pl.attribute description: This is the attribute that determines whether or not
   *                  this list detail panel should be locked while editing.
   */
  public void setLockWhileEditing(boolean lockWhileEditing) {
    _lockWhileEditing = lockWhileEditing;
  }

  public String getSelectionName() {
    return _selectionName;
  }

  /**
   * The name of the current selection
   *
   * @gw.pl.attribute description: The name to assign to the "current selection" -- the object
   *                  that is currently selected in the list view within this list detail panel.
   *                  In other words, as the user is shown details about a specific entity on the
   *                  right-hand side of this list detail panel, this attribute decides the name
   *                  of the object which the details should be given about.
   */
  public void setSelectionName(String selectionName) {
    _selectionName = selectionName;
  }

  public LazyType getSelectionType() {
    return _selectionType;
  }

  /**
   * The type of the current selection
   *
   * @gw.pl.attribute description: This the attribute that records the entity type of the object
   *                  that is currently selected in the list view within this list detail panel.
   */
  public void setSelectionType( LazyType selectionType ) {
    _selectionType = selectionType;
  }


  /**
   * @gw.exclude
   */
  public void setSelectionType( String selectionType ) {
    // Wraps the name in a lazy reference, so an unknown type name surfaces only later, when the
    // type is resolved.
    _selectionType = PebblesIntrinsicTypeReference.create( selectionType );
  }

  public BaseMethodCall getSelectionOnEnter() {
    return _selectionOnEnter.get();
  }

  public void setSelectionOnEnter(String selectionOnEnter) {
    _selectionOnEnter.set(selectionOnEnter);
  }

  @Override
  public void onPopulateTypes( final StandardSymbolTable kidMap ) {
    super.onPopulateTypes(kidMap);
    if (getSelectionType() != null) {
      try {
        if (getSelectionType() == null) {
             addPrecompileError("Select type for list detail panel is null " + getFileAndLineNumber(), null);
        }
        // Resolving the lazy type here can throw, and the catch below turns that into a precompile
        // error.
        kidMap.putSymbol(GosuShop.createSymbol(getSelectionName(), getSelectionType().get(), null));
      } catch (Exception e) {
        addPrecompileError("Select type for list detail panel is invalid", e);
      }
    } else {
      addPrecompileError("Select type for list detail panel is null " + getFileAndLineNumber(), null);
    }
  }

  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);

    // Counts direct list views and also panel references whose panel type is a list view, so
    // either form satisfies the rule.
    final List lvChildren = PCFElementConfigFindUtil.findChildren(this, new PCFElementConfigFindCriteria() {
      public boolean isMatch(PCFElementConfig pcfElement) {
          return pcfElement instanceof ListViewWidgetConfig ||
                 pcfElement instanceof PanelRefWidgetConfig && ((PanelRefWidgetConfig)pcfElement).hasPanelType(ListViewWidgetConfig.class);
      }
    });
    final List cvChildren = PCFElementConfigFindUtil.findChildren(this, new PCFElementConfigFindCriteria() {
      public boolean isMatch(PCFElementConfig pcfElement) {
          return pcfElement instanceof CardViewWidgetConfig ||
                 pcfElement instanceof PanelRefWidgetConfig && ((PanelRefWidgetConfig)pcfElement).hasPanelType(CardViewWidgetConfig.class);
      }
    });
    // Only the first failing check is reported. For example, with two list views and no card view,
    // only the list-view count error is added.
    if (lvChildren.size() != 1) {
      context.addError(this, "must contain one and only one child ListViewPanel but contains " + lvChildren.size(), null);
    }
    else if (cvChildren.size() != 1) {
      context.addError(this, "must contain one and only child CardViewPanel but contains " + cvChildren.size(), null);
    }
    else if (indexOfChild((PCFElementConfig) lvChildren.get(0)) > indexOfChild((PCFElementConfig) cvChildren.get(0))) {
      context.addError(this, "must define the child ListViewPanel before the child CardViewPanel", null);
    }

    // Runs whether or not the structural checks above failed.
    verifyTypeRef(_selectionType, "selectionType");
  }

  public CardViewWidgetConfig getCardView() {
    return (CardViewWidgetConfig)PCFElementConfigFindUtil.findDescendent(this, CardViewWidgetConfig.class);
  }

  /**
   * An inner class, so the accessors and handlers below can refer to the outer config and pass it
   * to PCFType.getWidget.
   */
  private class ListDetailPanelWidgetConfigCodeGen extends SectionWidgetConfigCodeGen {
    public ListDetailPanelWidgetConfigCodeGen(SectionWidgetConfig sectionWidgetConfig) {
      super(sectionWidgetConfig);
    }

    public void populateType(PCFSymbolScope pcfType, boolean includeCodeBlock, List<String> varsToIgnore) {
      // Only top-level generated types declare the ListDetail interface.
      if (isTopLevel()) {
        ((PCFTypeScope)pcfType).addInterface(ListDetail.class);
      }
      // Adds a property named by the selection name and typed by the selection type. Both
      // accessors find this config's runtime widget from the context and read or replace its
      // current selection.
      pcfType.addProperty(
              ListDetailPanelWidgetConfig.this,
              CaseInsensitiveCharSequence.get(getSelectionName()), getSelectionType(), true,
              new IPropertyAccessor() {
                public Object getValue(Object ctx) {
                  ListDetailPanelWidget widget = (ListDetailPanelWidget) PCFType.getWidget(ListDetailPanelWidgetConfig.this, ctx);
                  return widget.getCurrentSelection();
                }

                public void setValue(Object ctx, Object value) {
                  ListDetailPanelWidget widget = (ListDetailPanelWidget) PCFType.getWidget(ListDetailPanelWidgetConfig.this, ctx);
                  widget.setCurrentSelection(value);
                }
              },
              false);
      pcfType.addCallableMethod(ListDetailPanelWidgetConfig.this, "startEditing", void.class, new IMethodCallHandler() {
        public Object handleCall(Object ctx, Object... args) {
         ListDetailPanelWidget widget = (ListDetailPanelWidget) PCFType.getWidget(ListDetailPanelWidgetConfig.this, ctx);
          widget.getLocation().startEditing();
          return null;
        }
      });
      // If commitChanges returns false, a NonDisplayableException is thrown, so callers never see
      // a failed commit as a normal return.
      pcfType.addCallableMethod(ListDetailPanelWidgetConfig.this, "commit", void.class, new IMethodCallHandler() {
        public Object handleCall(Object ctx, Object... args) {
         ListDetailPanelWidget widget = (ListDetailPanelWidget) PCFType.getWidget(ListDetailPanelWidgetConfig.this, ctx);
         boolean committed = widget.getLocation().commitChanges();
         if (! committed) {
           throw new NonDisplayableException();
         }
         return null;
        }
      });
      pcfType.addCallableMethod(ListDetailPanelWidgetConfig.this, "cancel", void.class, new IMethodCallHandler() {
        public Object handleCall(Object ctx, Object... args) {
          ListDetailPanelWidget widget = (ListDetailPanelWidget) PCFType.getWidget(ListDetailPanelWidgetConfig.this, ctx);
          widget.getLocation().cancelChanges();
          return null;
        }
      });
      // Declares one Object parameter and an Object result. args[0] goes to the edit controller's
      // newLoadBeanFromBundle, and its result is returned.
      pcfType.addCallableMethod(ListDetailPanelWidgetConfig.this, "loadFromDB", new LazyType(IJavaType.OBJECT), new LazyType[]{new LazyType(IJavaType.OBJECT)}, new IMethodCallHandler() {
        public Object handleCall(Object ctx, Object... args) {
          ListDetailPanelWidget widget = (ListDetailPanelWidget) PCFType.getWidget(ListDetailPanelWidgetConfig.this, ctx);
          return widget.getLocation().getEditController().newLoadBeanFromBundle(args[0]);
        }
      });

      // The superclass adds its members after the list-detail property and methods.
      super.populateType(pcfType, includeCodeBlock, varsToIgnore);
    }
  }

}
