/*
 * Configures nested tree rows. It builds two extra cell configurations used to redraw container
 * rows, a label cell and a blank filler cell. It then wires the label's value and optional click
 * action to the container label and container action of the enclosing tree config. onPrecompile
 * must run before onPopulateTypes, which only fills in a label cell the former created, and
 * createParentLabelCell and createBlankCell need those cells to exist. It also registers an
 * entry_containerLabel function symbol typed by the container type, and hands code generation to
 * RowTreeEntryWidgetConfigCodeGen.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.codegen.ProvidesCustomConfigs;
import com.elnovio.pl.web.config.codegen.method.JavaMethodCall;
import com.elnovio.pl.web.iterator.IteratorEntryWidgetConfig;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.value.TextValueWidget;
import com.elnovio.pl.web.value.TextValueWidgetConfig;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.lang.GosuShop;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class RowTreeEntryWidgetConfig extends IteratorEntryWidgetConfig implements ProvidesCustomConfigs {

  private CellWidgetConfig _containerLabelCellConfig;
  private CellWidgetConfig _blankCellConfig;
  private RowTreeEntryWidgetConfigCodeGen _codegen = new RowTreeEntryWidgetConfigCodeGen( this );

  @Override
  public void addTestableChildConfigs( Set<PCFElementConfig> configs )
  {
    // Adds this config and takes the blank filler cell out of the set of testable configs.
    super.addTestableChildConfigs( configs );
    configs.add( this );
    configs.remove( _blankCellConfig );
  }

  protected void onPrecompile() {
    super.onPrecompile();
    // The extra cells are only created when the tree has a container label and this entry has at
    // least one child config; both are parented to that first child config.
    if (getIteratorConfig().getContainerLabel() != null && !getChildren().isEmpty()) {
      _containerLabelCellConfig = new CellWidgetConfig(new TextValueWidgetConfig(), TextValueWidget.class);
      _containerLabelCellConfig.setId("containerLabel");
      _containerLabelCellConfig.setParent(getChild(0));

      _blankCellConfig = new CellWidgetConfig(new TextValueWidgetConfig(), TextValueWidget.class);
      _blankCellConfig.setId("blank");
      _blankCellConfig.setParent(getChild(0));
    }
  }

  protected void onPopulateTypes(StandardSymbolTable table) {
    super.onPopulateTypes(table);
    // Without a container type nothing here runs: the label cell gets no value and no
    // entry_containerLabel symbol is registered.
    IType entryType = getIteratorConfig().getContainerType();
    if (entryType != null) {
      if (_containerLabelCellConfig != null) {
        _containerLabelCellConfig.setValue(new JavaMethodCall(new IMethodCallHandler() {
          public Object handleCall(Object thisPtr, Object[] args) {
            // walk up to the enclosing RowTreeEntryWidget and evaluate the container label against it
            while (thisPtr != null && !(thisPtr instanceof RowTreeEntryWidget)) {
              thisPtr = ((Widget) thisPtr).getParent();
            }
            // The label expression receives the enclosing row widget as its this-provider and that
            // row's __container property, which is the tree node's data.
            return getIteratorConfig().getContainerLabel().invoke((PCFThisSymbolProvider) thisPtr, ((RowTreeEntryWidget) thisPtr).getPropertyValue(RowTreeEntryWidget.CONTAINER));
          }
        }));

        // An action is attached only when a container action is configured and the label cell has
        // no listener yet, so a listener that is already set is not overwritten.
        if (getIteratorConfig().getContainerAction() != null && _containerLabelCellConfig.getValueWidgetConfig().getActionListener() == null) {
          _containerLabelCellConfig.getValueWidgetConfig().setAction(new ActionListener() {
            public void action(SymbolProviderElement eventSource, WidgetEvent event) {
              // Walks up from the clicked cell to its row entry, in the same way the label value
              // does.
              PCFThisSymbolProvider thisPtr = eventSource;
              while (thisPtr != null && !(thisPtr instanceof RowTreeEntryWidget)) {
                thisPtr = ((Widget) thisPtr).getParent();
              }
              getIteratorConfig().getContainerAction().invoke(thisPtr, ((RowTreeEntryWidget) thisPtr).getPropertyValue(RowTreeEntryWidget.CONTAINER));
            }

            // The action runs as a normal non-immediate action, leads to no destination and is
            // always permitted.
            public boolean isImmediate() {
              return false;
            }

            public Destination getDestination(SymbolProviderElement eventSource) {
              return null;
            }

            public boolean isPermitted(SymbolProviderElement eventSource) {
              return true;
            }

            public void secondPassVerify(PCFVerificationContext context, SymbolProviderElement eventSource) {
              // nothing to verify
            }
          });
        }
      }

      // Declares entry_containerLabel as a function that takes one container-typed argument named
      // Row and returns a String, so page expressions using it type-check.
      table.putSymbol(GosuShop.createDynamicFunctionSymbol(table, "entry_containerLabel", TypeSystem.getOrCreateFunctionType("entry_containerLabel", IJavaType.STRING, new IType[]{entryType}), Collections.singletonList(GosuShop.createSymbol("Row", entryType, null)), null));
    }
  }

  public RowTreeWidgetConfig getIteratorConfig() {
    return (RowTreeWidgetConfig) getParent();
  }

  public PCFElement createParentLabelCell() {
    // Requires the label cell config created in onPrecompile; each call generates a new label cell
    // element.
    return _containerLabelCellConfig.generatePCFElements();
  }

  public PCFElement createBlankCell(int numExtraCells) {
    PCFElement blankCell = _blankCellConfig.generatePCFElements();
    // Appends the count so that several blank cells in one row get distinct ids.
    blankCell.setId(blankCell.getId()+numExtraCells);
    return blankCell;
  }

  public List<PCFElementConfig> getCustomChildConfigs() {
    // Lists only the extra cell configs that were created, blank cell first; the list is empty
    // when onPrecompile created neither.
    ArrayList<PCFElementConfig> childConfigs = new ArrayList<PCFElementConfig>();
    if(_blankCellConfig != null) {
      childConfigs.add(_blankCellConfig);
    }
    if(_containerLabelCellConfig != null) {
      childConfigs.add(_containerLabelCellConfig);
    }
    return childConfigs;
  }

  @Override
  public PCFClassCodeGeneratorDelegate getCodeGenerator()
  {
    return _codegen;
  }
}
