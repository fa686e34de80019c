/*
 * Configuration for a section whose modes are separate configs sharing one base id.
 * afterDeserialize sorts the children into code, require, expose, referenced-widget and variable
 * collections that the getters return; those fields are transient and stay null until it runs. The
 * class name carries the mode, a lazily built mode map lets the base mode config resolve a mode to
 * its config, and buildTopLevelSectionWidget builds the runtime widget tree, marks it top level
 * and records it under a profiler frame.
 */
package com.elnovio.pl.web.config;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.loader.CompiledPCFFile;
import com.elnovio.pl.web.config.service.SharedSectionKey;
import com.elnovio.pl.web.navigation.page.CodeConfig;
import com.elnovio.pl.web.symbol.ExposeElementConfig;
import com.elnovio.pl.web.symbol.ReferencedWidgetElementConfig;
import com.elnovio.pl.web.symbol.RequireElementConfig;
import com.elnovio.pl.web.symbol.VariableElementConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.web.tools.ModeMap;
import gw.lang.reflect.IType;
import gw.util.concurrent.LockingLazyVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SectionWidgetConfig extends WidgetConfig implements SharedSectionConfig, GeneratesClassCode, TopLevelPCFClassInfoProviderConfig
{
  public static final String SECTION_WIDGET_CLASS_NAME = "pcf.api.Section";
  private String _mode;
  /**
   * Transient fields are rebuilt by afterDeserialize; if several CodeConfig children exist, the
   * last one is kept.
   */
  private transient CodeConfig _codeSegment;
  private transient List<RequireElementConfig> _requires;
  private transient List<ExposeElementConfig> _exposes;
  private transient List<ReferencedWidgetElementConfig> _referencedWidgets;
  private transient Map<String, ExposeElementConfig> _exposesMap;
  private transient Map<String, ReferencedWidgetElementConfig> _referencedWidgetsMap;
  private transient List<VariableElementConfig> _variables;
  private boolean _isTopLevel;
  private boolean _isBaseMode;
  private boolean _abstract;
  /**
   * Computed once on the first getClassName call; setMode does not reset it.
   */
  private transient String _classNameWithMode;


  public void setBaseModeConfig(boolean isBaseModeConfig) {
    _isBaseMode = isBaseModeConfig;
  }

  public CodeConfig getCodeSegment() {
    return _codeSegment;
  }


  public String getMode() {
    return _mode;
  }

  public String getModeString() {
    return _mode;
  }

  public void setTopLevel( boolean topLevel )
  {
    _isTopLevel = topLevel;
  }

  @Override
  public boolean isTopLevel()
  {
    return _isTopLevel;
  }

  @Override
  public String getClassName() {
    if (_classNameWithMode == null) {
      resetClassName();
    }
    return _classNameWithMode;
  }

  /**
   * Example: class name Foo with mode edit|view gives Foo_edit, since only the text before the
   * first '|' is used; mode edit gives Foo_edit; a null or empty mode gives Foo.
   */
  private void resetClassName()
  {
    if (!StringUtils.isEmpty(_mode)) {
      int i = _mode.indexOf('|');
      if (i == -1) {
        _classNameWithMode = super.getClassName() + "_" + _mode;
      } else{
        _classNameWithMode = super.getClassName() + "_" + _mode.substring(0, i);
      }
    } else {
      _classNameWithMode = super.getClassName();
    }
    return;
  }

  public List<VariableElementConfig> getVariables()
  {
    return _variables;
  }

  public List<RequireElementConfig> getRequires()
  {
    return _requires;
  }

  public List<ExposeElementConfig> getExposes()
  {
    return _exposes;
  }

  /**
   * Returns null for an unknown name; the map is null until afterDeserialize has run, so calling
   * earlier throws NullPointerException.
   */
  public ExposeElementConfig getExpose( String name )
  {
    return _exposesMap.get(name);
  }

  public ReferencedWidgetElementConfig getReferencedWidget(String name) {
    return _referencedWidgetsMap.get(name);
  }

  public int getReferencedWidgetIndex(String name) {
    // Gives -1 for an unknown name, because the lookup returns null and the list holds no null
    // entries.
    return _referencedWidgets.indexOf(getReferencedWidget(name));
  }

  public List getConstructors()
  {
    return Collections.EMPTY_LIST;
  }

  public List<PCFElementConfig> getConfigsForAllModes() {
    List<PCFElementConfig> retValue = null;
    // Returns null rather than an empty list when the service has no non-entry-point files for
    // this id.
    List<CompiledPCFFile> sectionNodes = PLDependencies.getPCFService().getCompiledPCFMap().getNonEntryPointsById(getId());
    if (sectionNodes != null) {
      retValue = new ArrayList<>();
      for (CompiledPCFFile node : sectionNodes) {
        // Each compiled file is looked up by its full id rather than the shared id.
        PCFElementConfig type = PLDependencies.getPCFService().getConfigById(node.getFullId());
        retValue.add(type);
      }
    }
    return retValue;
  }

  public boolean isModalBaseClass() {
    return _isBaseMode;
  }

  public boolean isModalSubClass() {
    return _mode != null;
  }

  public SectionWidgetConfig getModalBaseConfig() {
    // A mode config resolves to the config registered under the bare id; a config with no mode is
    // its own base.
    return _mode == null ? this : (SectionWidgetConfig)
            PLDependencies.getPCFService().getConfigById(getId());
  }

  public SectionWidget<? extends SectionWidgetConfig>  buildTopLevelSectionWidget()
  {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.BUILD_SECTION_TAG);
    // The frame is tagged with the root's class name and popped in finally, so push and pop stay
    // balanced even when building throws.
    profilerFrame.setPropertyValue("Id", getRoot().getClassName());
    try
    {
      // The cast requires generatePCFElements to build a SectionWidget for this config.
      final SectionWidget<?> section = (SectionWidget) generatePCFElements();
      section.setTopLevel(true);
      return section;
    }
    finally
    {
      Profiler.pop(profilerFrame);
    }
  }


  public String toString() {
    return getId() + (_mode == null ? "" : "_" + _mode);
  }

  public List<IType> getSignature() {
    // Types come out in require declaration order, the same positional order
    // SectionWidget.setVariables expects for its args; requires must already be filled by
    // afterDeserialize.
    List<RequireElementConfig> requires = getRequires();
    List<IType> types = new ArrayList<>();
    for (RequireElementConfig require : requires) {
      types.add(require.getType());
    }
    return types;
  }

  public boolean isAbstract()
  {
    return _abstract;
  }

  /**
   * Built once on first use under a lock, and read only by getModeType when this is the base mode
   * config.
   */
  private transient LockingLazyVar<ModeMap> _modeMap =
    new LockingLazyVar<ModeMap>() {
      @Override
      protected ModeMap init() {
      SectionWidgetConfig defaultSharedSectionConfig = null;
      Collection<PCFElementConfig> sharedSections = getConfigsForAllModes();
      List<Object> strValueTypePairs = new ArrayList<Object>();
      if (sharedSections != null)
      {
        for (PCFElementConfig conf : sharedSections)
        {
          SectionWidgetConfig sharedSection = (SectionWidgetConfig) conf;
          // Only configs with a mode contribute; each adds a mode and config pair for every key
          // SharedSectionKey builds from it, so one config can answer to several modes.
          if (sharedSection.isModalSubClass())
          {
            // A config whose mode is exactly default becomes the map's fallback; a later one
            // replaces an earlier one.
            if (sharedSection.getMode().equals("default"))
            {
              defaultSharedSectionConfig = sharedSection;
            }
      
            SharedSectionKey[] sharedSectionKeys = SharedSectionKey.buildSectionKeys(sharedSection);
            for (SharedSectionKey sharedSectionKey : sharedSectionKeys)
            {
              strValueTypePairs.add(sharedSectionKey.getMode());
              strValueTypePairs.add(sharedSection);
            }
          }
        }
      }
  
      // Without a default mode config the map is built with a null fallback.
      if (defaultSharedSectionConfig != null) {
        return new ModeMap(strValueTypePairs.toArray(), defaultSharedSectionConfig);
      } else {
        return new ModeMap(strValueTypePairs.toArray(), null);
      }
      }
    };

  public PCFElementConfig getModeType(Object mode) {
    // Configs that are not the base mode config ignore the requested mode and return themselves.
    if (isModalBaseClass()){
      return _modeMap.get().get(mode);
    } else {
      return this;
    }
  }

  @Override
  public boolean isNamingContainer(PCFElement pcfElement)
  {
    // Checks the given element's id, or this config's id when the element is null; the assertion
    // only fires when assertions are enabled.
    boolean hasId = !StringUtils.isEmpty(pcfElement != null ? pcfElement.getId() : getId());
    assert hasId || !isTopLevel() : "A top level section must have an id";
    return hasId;
  }

  @Override
  public void afterDeserialize()
  {
    super.afterDeserialize();
    // Fresh collections on each call mean a repeat call rebuilds them instead of appending
    // duplicates; children of other types are skipped.
    _requires = new ArrayList<>();
    _exposes = new ArrayList<>();
    _exposesMap = new HashMap<>();
    _referencedWidgets = new ArrayList<>();
    _referencedWidgetsMap = new HashMap<>();
    _variables = new ArrayList<>();
    for (PCFElementConfig child : getChildren()) {
      if (child instanceof CodeConfig) {
        _codeSegment = (CodeConfig) child;
      } else if (child instanceof RequireElementConfig) {
        _requires.add( (RequireElementConfig) child);
      } else if (child instanceof ExposeElementConfig) {
        _exposes.add( (ExposeElementConfig) child);
        _exposesMap.put(( (ExposeElementConfig) child).getName(), (ExposeElementConfig) child);
      } else if (child instanceof ReferencedWidgetElementConfig) {
        _referencedWidgets.add( (ReferencedWidgetElementConfig) child );
        _referencedWidgetsMap.put(( (ReferencedWidgetElementConfig) child).getName(), (ReferencedWidgetElementConfig) child);
      } else if (child instanceof VariableElementConfig) {
        _variables.add( (VariableElementConfig) child);
      }
    }
    // Each collection is passed through trimOrReplace once filled, and its result replaces the
    // field.
    _requires = trimOrReplace(_requires);
    _exposes = trimOrReplace(_exposes);
    _exposesMap = trimOrReplace(_exposesMap);
    _referencedWidgets = trimOrReplace(_referencedWidgets);
    _referencedWidgetsMap = trimOrReplace(_referencedWidgetsMap);
    _variables = trimOrReplace(_variables);

  }

  public void setAbstract(boolean anAbstract)
  {
    _abstract = anAbstract;
  }

  @Deprecated
  public void setMode(String mode)
  {
    // Does not reset the class name already cached by getClassName.
    _mode = mode;
  }
}
