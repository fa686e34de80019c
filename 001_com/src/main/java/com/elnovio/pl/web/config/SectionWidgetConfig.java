/*
 * Holds the parsed settings of one section element from a page-config file, which may be one of
 * several modal variants sharing the same id. Children are sorted into typed lists as they are
 * added. The lists drive the verification checks on file name, modes and Require types, and they
 * drive the generated onEnter and refreshVariables calls. initializeMethods must install the two
 * statement handlers, and generateMethodCall must register each one in a symbol scope, before a
 * call can run. The handlers write the arguments into the widget's Require values and evaluate
 * variables. Other variants with the same id are looked up through the node map, both to check
 * them and to build a lazily cached map from mode to generated type.
 */
package com.elnovio.pl.web.config;

import com.google.common.base.Objects;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.codegen.method.AbstractMethodCall;
import com.elnovio.pl.web.config.codegen.method.BaseMethod;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.BaseStatement;
import com.elnovio.pl.web.config.codegen.method.JavaMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.config.service.SharedSectionKey;
import com.elnovio.pl.web.navigation.page.CodeConfig;
import com.elnovio.pl.web.panel.title.TitleBarWidget;
import com.elnovio.pl.web.panel.title.TitleBarWidgetConfig;
import com.elnovio.pl.web.schema.AbstractPCFXMLNode;
import com.elnovio.pl.web.symbol.RequireElementConfig;
import com.elnovio.pl.web.symbol.VariableElementConfig;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.util.PCFTypeReference;
import com.elnovio.pl.web.widget.WidgetConfig;
import com.elnovio.util.StringUtil;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.web.tools.ModeMap;
import gw.lang.GosuShop;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.util.concurrent.LazyVar;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

import pcf.api.Location;

public class SectionWidgetConfig extends WidgetConfig implements SharedSectionConfig, GeneratesClassCode, TopLevelPCFClassInfoProviderConfig
{
  public static final String SECTION_WIDGET_CLASS_NAME = "pcf.api.Section";

  /**
   * Raw mode attribute, which may list several modes separated by '|'. isModalSubClass treats any
   * non-null value as modal, while resetClassName treats an empty string like no mode.
   */
  private String _mode;
  private CodeConfig _codeSegment;
  /**
   * Requires are kept in declaration order, because the generated handlers pair them with call
   * arguments by index and verifyRequiresAcrossModes compares them by position.
   */
  private ArrayList<RequireElementConfig> _requires = new ArrayList<RequireElementConfig>();
  private ArrayList<VariableElementConfig> _variables = new ArrayList<VariableElementConfig>();
  private ArrayList<PCFVarSymbolFromCodeBlock> _codeBlockVariables = new ArrayList<PCFVarSymbolFromCodeBlock>();
  private boolean _isTopLevel = false;
  private boolean _isBaseMode = false;
  /**
   * Cached result of the first getTypeReference lookup.
   */
  private LazyType _gosuClass;
  private boolean _abstract;
  /**
   * Slot for the onEnter call, which initializeMethods fills. The slot itself declares no argument
   * names or types, and its null instance is null. The real argument types come from the Requires
   * when OnEnterStatementMethod registers itself.
   */
  private BaseStatement _onEnter = new BaseStatement(this, "onEnter")
  {
    public BaseMethod getNullInstance()
    {
      return null;
    }

    public CharSequence[] getArgNames()
    {
      return new CharSequence[0];
    }

    public CharSequence[] getArgTypes()
    {
      return new CharSequence[0];
    }
  };
  /**
   * Slot for the refreshVariables call, built the same way as _onEnter and filled by
   * initializeMethods.
   */
  private BaseStatement _refreshVariables = new BaseStatement(this, "refreshVariables")
  {
    public BaseMethod getNullInstance()
    {
      return null;
    }

    public CharSequence[] getArgNames()
    {
      return new CharSequence[0];
    }

    public CharSequence[] getArgTypes()
    {
      return new CharSequence[0];
    }
  };
  private SectionWidgetConfigCodeGen _sectionWidgetConfigCodeGen = new SectionWidgetConfigCodeGen( this );
  /**
   * Class name with the first mode appended. It is recomputed by setMode and setClassName and
   * built on demand by getClassName.
   */
  private CharSequence _classNameWithMode;
  protected boolean _compress;
  private boolean _border;
  private boolean _inline;
  /**
   * Title expression. It can be set either from a literal string or from a method call through the
   * two setTitle overloads.
   */
  private NoArgExpression _title = new NoArgExpressionAsString( this, "title" );
  private String _titleIcon;
  private PCFSymbolScope _scope;
  /**
   * Once children are parsed, the three lists release their spare capacity. If a title or an icon
   * is set, a toggling title bar is inserted at index 0 so it comes before every other child.
   */
  protected void onPrecompile()
  {
    super.onPrecompile();
    _requires.trimToSize();
    _variables.trimToSize();
    _codeBlockVariables.trimToSize();

    if( _title.get() != null || _titleIcon != null )
    {
      TitleBarWidgetConfig tabBarConfig = SectionWidgetConfig.createTitleBarConfig( _title.get(), _titleIcon );
      tabBarConfig.setToggleSection( true );
      addChild( 0, tabBarConfig );
    }
  }

  public BaseMethodCall getOnEnter()
  {
    return _onEnter.get();
  }

  public BaseMethodCall getRefreshVariables()
  {
    return _refreshVariables.get();
  }

  public void setBaseModeConfig( boolean isBaseModeConfig )
  {
    _isBaseMode = isBaseModeConfig;
  }

  /**
   * The three recognised child kinds are also kept in typed fields, but every child, recognised or
   * not, still goes to the superclass. A later CodeConfig replaces an earlier one.
   */
  public void addChild( Object child )
  {
    if( child instanceof CodeConfig )
    {
      _codeSegment = (CodeConfig)child;
    }
    else if( child instanceof RequireElementConfig )
    {
      _requires.add( (RequireElementConfig)child );
    }
    else if( child instanceof VariableElementConfig )
    {
      _variables.add( (VariableElementConfig)child );
    }

    super.addChild( child );
  }

  public CodeConfig getCodeSegment()
  {
    return _codeSegment;
  }

  public void setMode( String mode )
  {
    _mode = mode;

    resetClassName();
  }

  public String getMode()
  {
    return _mode;
  }

  /**
   * Returns exactly the same value as getMode.
   */
  public String getModeString()
  {
    return _mode;
  }

  public void setTopLevel( boolean topLevel )
  {
    _isTopLevel = topLevel;
  }

  public boolean isTopLevel()
  {
    return _isTopLevel;
  }

  public CharSequence getClassName()
  {
    if( _classNameWithMode == null )
    {
      resetClassName();
    }
    return _classNameWithMode;
  }

  public void setClassName( String className )
  {
    super.setClassName( className );
    resetClassName();
  }

  /**
   * Only the first of several '|'-separated modes goes into the name. For example, class Foo with
   * mode "a|b" gives "Foo_a", mode "x" gives "Foo_x", and a null or empty mode leaves "Foo".
   */
  private void resetClassName()
  {
    if( !StringUtils.isEmpty( _mode ) )
    {
      int i = _mode.indexOf( '|' );
      if( i == -1 )
      {
        _classNameWithMode = super.getClassName() + "_" + _mode;
      }
      else
      {
        // Include only the first mode
        _classNameWithMode = super.getClassName() + "_" + _mode.substring( 0, i );
      }
    }
    else
    {
      _classNameWithMode = super.getClassName();
    }
  }


  /**
   * Built from the id alone, so every modal variant of one id yields the same name.
   * getModalBaseConfig looks up the base type under this name.
   */
  public String getTypeNameIgnoringMode()
  {
    return PCF2TypeLoader.PCF_FQN_PREFIX + "." + getId();
  }

  public String getTypeName()
  {
    return getGosuClassName();
  }

  public List<VariableElementConfig> getVariables()
  {
    return _variables;
  }

  public List<RequireElementConfig> getRequires()
  {
    return _requires;
  }

  public List getConstructors()
  {
    return Collections.EMPTY_LIST;
  }

  /**
   * A modal variant extends the generated class of its base config when that config is found.
   * Otherwise the section extends pcf.api.Section.
   */
  public CharSequence getPCFSuperClassName()
  {
    if( isModalSubClass() )
    {
      SectionWidgetConfig baseConfig = getModalBaseConfig();
      if( baseConfig != null )
      {
        return baseConfig.getGosuClassName();
      }
    }
    return getBaseSectionTypeName();
  }

  public String getBaseSectionTypeName()
  {
    return SECTION_WIDGET_CLASS_NAME;
  }

  public PCFClassCodeGeneratorDelegate getCodeGenerator()
  {
    return _sectionWidgetConfigCodeGen;
  }

  public void setScope( PCFSymbolScope scope )
  {
    _scope = scope;
  }

  public PCFSymbolScope getScope()
  {
    return _scope;
  }

  public LazyType getTypeReference()
  {
    if( _gosuClass == null )
    {
      _gosuClass = GosuShop.getTypeFromRelativeName( getGosuClassName(), null );
    }
    return _gosuClass;
  }

  /**
   * Collects the configs of every node registered under this id, across all modes, with each
   * fetched through getConfig(false). The result is null when the node map has no entry for the
   * id.
   */
  public List<PCFElementConfig> getConfigsForAllModes()
  {
    List<PCFElementConfig> retValue = null;
    List<PLXMLNode> sectionNodes = PLDependencies.getPCFService().getPCFNodeMap().getNodesByID( getId() );

    if( sectionNodes != null )
    {
      retValue = new ArrayList<PCFElementConfig>();
      for( PLXMLNode node : sectionNodes )
      {
        retValue.add( ((AbstractPCFXMLNode)node).getConfig( false ) );
      }
    }
    return retValue;

  }

  public boolean isModalBaseClass()
  {
    return _isBaseMode;
  }

  public boolean isModalSubClass()
  {
    return _mode != null;
  }

  /**
   * Without a mode the config is its own base. Otherwise it resolves the mode-free type name and
   * takes that type's config, which assumes the type is an IPCFType.
   */
  public SectionWidgetConfig getModalBaseConfig()
  {
    return (SectionWidgetConfig)(_mode == null?this:((IPCFType)TypeSystem.getByFullName( PCF2TypeLoader.PCF_FQN_PREFIX + "." + getId() )).getConfig());
  }

  /**
   * The profiler frame is popped in finally, so the frame stack stays balanced even when
   * generatePCFElements throws.
   */
  public SectionWidget buildTopLevelSectionWidget()
  {
    ProfilerFrame profilerFrame = Profiler.push( ProfilerTag.BUILD_SECTION_TAG );
    profilerFrame.setPropertyValue( "Id", getOwningTypeReference().getName() );
    try
    {
      final SectionWidget section = (SectionWidget)generatePCFElements();

      section.setTopLevel( true );

      return section;
    }
    finally
    {
      Profiler.pop( profilerFrame );
    }
  }

  /**
   * Matches on equal ids. Otherwise it walks every descendant file reference in all mode variants
   * of this id and recurses into each shared-section constructor expression it finds. The result
   * is true if any path leads to the target id.
   */
  public boolean doesReferenceSection( SectionWidgetConfig sectionWidgetConfig )
  {
    if( getId().equals( sectionWidgetConfig.getId() ) )
    {
      return true;
    }
    else
    {
      List<PCFElementConfig> pcfElementConfigs = getConfigsForAllModes();
      if( pcfElementConfigs != null )
      {
        for( PCFElementConfig widgetConfig : pcfElementConfigs )
        {
          Iterator iterator = PCFElementConfig.iterateDescendents( widgetConfig, OtherFileRefConfig.class );
          while( iterator.hasNext() )
          {
            OtherFileRefConfig refConfig = (OtherFileRefConfig)iterator.next();
            for( PCFTypeReference typeReference : refConfig.getRefExpressions() )
            {
              if( typeReference instanceof PCFSharedSectionConstructorExpression )
              {
                SectionWidgetConfig sectionConfig = ((PCFSharedSectionConstructorExpression)typeReference).getSectionConfig();
                if( sectionConfig != null && sectionConfig.doesReferenceSection( sectionWidgetConfig ) )
                {
                  return true;
                }
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Unlike the class name, this keeps the whole mode string, so id Foo with mode "a|b" prints
   * "Foo_a|b".
   */
  public String toString()
  {
    return getId() + (_mode == null?"":("_" + _mode));
  }

  /**
   * Each call installs fresh handler objects in both statement slots.
   */
  protected void initializeMethods()
  {
    _onEnter.set( new OnEnterStatementMethod() );
    _refreshVariables.set( new RefreshVariablesStatementMethod() );
  }

  /**
   * Function and property declarations from the code block are resolved into the child symbol
   * table only when the block has non-empty text. CurrentLocation is always defined with the
   * pcf.api Location type.
   */
  public void onPopulateTypes( StandardSymbolTable kidMap )
  {
    super.onPopulateTypes( kidMap );

    // Process the top-level Gosu code.
    //
    if( _codeSegment != null && !StringUtils.isEmpty( _codeSegment.getBodyText() ) )
    {
      resolveFunctionAndPropertyDecls( kidMap, _codeSegment.getBodyText() );
    }

    // Define version of location from pcf.api for section code blocks
    kidMap.putSymbol( GosuShop.createSymbol( "CurrentLocation", TypeSystem.get( Location.class ), null ) );
  }

  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );

    // Only an element with no parent gets the file-name and mode checks.
    if( getParent() == null )
    {
      // Top level validations of mode

      // Verify filename matches
      String fileName = getFileName();
      if( fileName != null )
      {
        boolean match = false;
        // Drops the last four characters, which is the ".pcf" extension, then keeps the part after
        // the last path separator. For example, "dir/Foo.a.pcf" becomes "Foo.a".
        fileName = fileName.substring( 0, fileName.length() - ("pcf".length()+1) );
        fileName = fileName.substring( fileName.lastIndexOf( File.separatorChar ) + 1 );
        if( fileName.equalsIgnoreCase( getId() ) )
        {
          // If the id matches
          match = true;
        }
        else if( getMode() != null )
        {
          // Each listed mode is tried as id plus '.' plus mode, compared ignoring case. So "Foo.a"
          // matches id Foo with mode "a|b".
          String[] modes = StringUtils.split( getMode(), '|' );

          for( String mode: modes )
          {
            if( fileName.equalsIgnoreCase( getId()+'.'+mode ) )
            {
              // or the id + one of the modes match
              match = true;
            }
          }
        }
        if( !match )
        {
          context.addError( this, "has an id=\"" + getId() + "\" " + (getMode() == null ? "" : ("mode=\"" + getMode() + "\" "))
                                  + "that does not match file name \"" + fileName + "\"",
                            null );
        }
      }

      verifyModes( context );
    }
    else if( getMode() != null )
    {
      context.addError( this, "mode can not be specified on an element which is not the top-level element.", null );
    }

    // This check uses the isTopLevel flag rather than the parent test above, so it applies to
    // nested and top-level elements alike.
    if( getCodeSegment() != null && !isTopLevel() )
    {
      context.addError( this, "Code block found in a nested element.  Please move the Code block to the top-level element of the file.", null );
    }
  }

  /**
   * Every non-default variant must declare the same Require types, in the same order, as a
   * reference variant. A config with no mode or the "default" mode is itself the reference and is
   * skipped.
   */
  public void verifyRequiresAcrossModes ( PCFVerificationContextImpl context )
  {
    if (getMode() == null || "default".equals(getMode()))
      return;
    List<PCFElementConfig> configs = getConfigsForAllModes();

    // The reference is the first config seen whose mode is "default" or null, which stops the
    // search. Failing that, it is the one with the alphabetically smallest mode string. For
    // example, modes "c" and "a" give "a", while "b" followed by "default" gives "default".
    SectionWidgetConfig defaultConfig = null;
    for (PCFElementConfig config : configs)
    {
      SectionWidgetConfig sectionConfig = (SectionWidgetConfig) config;
      if ("default".equals(sectionConfig.getMode()) || sectionConfig.getMode() == null)
      {
        defaultConfig = sectionConfig;
        break;
      }

      if (defaultConfig == null || sectionConfig.getMode().compareTo(defaultConfig.getMode()) < 0)
      {
        // Choose the config with the alphabetically smallest mode (non-default)
        defaultConfig = sectionConfig;
      }
    }
    if (defaultConfig == this)
    {
      // The default config is not compared against itself
      return;
    }

    // Returning early on a count mismatch keeps the index loop below within both lists.
    if (_requires.size() != defaultConfig._requires.size())
    {
      context.addError( this, "Wrong number of Requires.  Expecting " + defaultConfig._requires.size() + ", was " + _requires.size() + ".", null );
      return;
    }
    for (int i = 0; i < defaultConfig._requires.size(); i++)
    {
      RequireElementConfig require = defaultConfig._requires.get(i);
      // Compares the resolved types position by position, and Objects.equal treats two nulls as
      // equal. The error is reported on the offending Require's "type" attribute.
      if (!Objects.equal(_requires.get(i).getTypeReference().get(), require.getTypeReference().get()))
      {
        context.addError( _requires.get(i), "Require type doesn't match other modes.  Expecting " + require.getTypeReference().getName() + ", was " + _requires.get(i).getTypeReference().getName() + ".", "type", null );
      }
    }
  }

  /**
   * Resolved Require types, in declaration order, which gives the argument order of onEnter and
   * refreshVariables.
   */
  public List<IType> getSignature()
  {
    List<RequireElementConfig> requires = getRequires();
    List<IType> types = new ArrayList<IType>();
    for( RequireElementConfig require: requires )
    {
      types.add( require.getTypeReference().get() );
    }
    return types;
  }


  public boolean isCompress()
  {
    return _compress;
  }

  public void setCompress( boolean compress )
  {
    _compress = compress;
  }

  public void setBorder(boolean border) {
    _border = border;
  }

  public boolean isBorder() {
    return _border;
  }

  public boolean isInline() {
    return _inline;
  }

  public void setInline(boolean inline) {
    this._inline = inline;
  }

  public void setAbstract(boolean isAbstract) {
    this._abstract = isAbstract;
  }

  public boolean isAbstract() {
    return _abstract;
  }

  /**
   * A modal base config looks the mode up in the cached mode map. Any other config returns its own
   * generated type, whatever mode is passed.
   */
  public IType getModeType( Object mode )
  {
    if(isModalBaseClass())
    {
      return _modeMap.get().get( mode);
    }
    else
    {
      return TypeSystem.getByFullName( getGosuClassName() );
    }
  }

  /**
   * Built once under the type system's global lock. The array alternates a key object and its
   * resolved type, with one pair for each key that SharedSectionKey builds from each modal
   * variant; configs without a mode add nothing. The fallback type belongs to the variant whose
   * mode string is exactly "default", and it is null when there is no such variant.
   */
  private LazyVar<ModeMap> _modeMap = new LazyVar<ModeMap>(TypeSystem.getGlobalLock())
  { protected ModeMap init()
    {
      SectionWidgetConfig defaultSharedSectionConfig = null;
      Collection<PCFElementConfig> sharedSections = getConfigsForAllModes();
      List<Object> strValueTypePairs = new ArrayList<Object>();
      if (sharedSections != null)
      {
        for (PCFElementConfig conf : sharedSections)
        {
          SectionWidgetConfig sharedSection = (SectionWidgetConfig)conf;
          if(sharedSection.isModalSubClass())
          {
            if(sharedSection.getMode().equals( "default" ))
            {
              defaultSharedSectionConfig = sharedSection;
            }

            SharedSectionKey[] sharedSectionKeys = SharedSectionKey.buildSectionKeys( sharedSection );

            for( SharedSectionKey sharedSectionKey: sharedSectionKeys )
            {
              strValueTypePairs.add( sharedSectionKey.getMode() );
              strValueTypePairs.add( new LazyType( sharedSection.getTypeName() ).get());
            }
          }
        }
      }

      if(defaultSharedSectionConfig != null)
      {
        return new ModeMap( strValueTypePairs.toArray(), (IType)new LazyType( defaultSharedSectionConfig.getGosuClassName()).get() );
      }
      else
      {
        return new ModeMap( strValueTypePairs.toArray(), null );
      }
    }
  };

  public List<PCFVarSymbolFromCodeBlock> getCodeBlockVariables()
  {
    return _codeBlockVariables;
  }

  /**
   * Code-block variables are evaluated by onEnter after the declared variables.
   */
  public void addVarSymbolFromCodeBlock( PCFVarSymbolFromCodeBlock pcfVarSymbolFromCodeBlock )
  {
    _codeBlockVariables.add( pcfVarSymbolFromCodeBlock );
  }

  /**
   * Runtime handler behind onEnter. Its arguments are typed from the Requires in declaration
   * order, and a Require whose type reference is null is typed as Object.
   */
  public class OnEnterStatementMethod extends JavaMethodCall
  {
    public OnEnterStatementMethod()
    {
      super( null );
    }

    /**
     * The copy is bound to the same outer config and has no handler until generateMethodCall runs
     * on it.
     */
    public AbstractMethodCall cloneCall()
    {
      return new OnEnterStatementMethod();
    }

    public void generateMethodCall( PCFElementConfig parentConfig, PCFSymbolScope scope )
    {
      _methodPtr = new IMethodCallHandler()
      {
        public Object handleCall( Object ctx, Object... args )
        {
          // An abstract config stands in for whichever concrete section the widget was compiled
          // from, so that concrete config supplies the Requires and variables.
          SectionWidgetConfig sectionConfig = SectionWidgetConfig.this;
          if( sectionConfig.isAbstract() )
          {
            sectionConfig = (SectionWidgetConfig)((SectionWidget)ctx).getCompiledElement();
          }
          SectionWidget section = (SectionWidget)PCFType.getWidget( sectionConfig, ctx );

          // Requires are assigned only for a concrete config, pairing args[i] with the i-th
          // Require. The call must therefore pass at least as many arguments as there are
          // Requires.
          if( !sectionConfig.isAbstract() )
          {
            for( int i = 0; i < sectionConfig.getRequires().size(); i++ )
            {
              RequireElementConfig config = (RequireElementConfig)sectionConfig.getRequires().get( i );
              section.setRequiresValue( config, args[i] );
            }
          }

          // Evaluate and set the value of each variable
          for( VariableElementConfig config : sectionConfig.getVariables() )
          {
            config.evaluateInitialValueAndSetInVariable( section );
          }
          List<PCFVarSymbolFromCodeBlock> symbols = sectionConfig.getCodeBlockVariables();
          for( PCFVarSymbolFromCodeBlock symbol : symbols )
          {
            symbol.evaluateInitialValueAndSetInVariable( section );
          }

          return null;
        }
      };
      List<RequireElementConfig> requires = SectionWidgetConfig.this.getRequires();
      LazyType[] argTypes = new LazyType[requires.size()];
      for( int i = 0; i < requires.size(); i++ )
      {
        RequireElementConfig config = requires.get( i );
        LazyType type = config.getTypeReference();
        argTypes[i] = type == null ? new LazyType( "Object" ) : type;
      }

      // A top-level section exposes onEnter as a public method, which requires the scope to be a
      // PCFTypeScope. A nested section only adds a callable method.
      if( SectionWidgetConfig.this.isTopLevel() )
      {
        ((PCFTypeScope)scope).addPublicMethod( SectionWidgetConfig.this, "onEnter", new LazyType( IJavaType.pVOID ), argTypes, _methodPtr );
      }
      else
      {
        scope.addCallableMethod( SectionWidgetConfig.this, "onEnter", new LazyType( IJavaType.pVOID ), argTypes, _methodPtr );
      }
    }

  }

  /**
   * Runtime handler behind refreshVariables. It shares the argument typing and abstract-config
   * substitution of OnEnterStatementMethod and is always registered as a callable method.
   */
  public class RefreshVariablesStatementMethod extends JavaMethodCall
  {
    public RefreshVariablesStatementMethod()
    {
      super( null );
    }

    public AbstractMethodCall cloneCall()
    {
      return new RefreshVariablesStatementMethod();
    }

    public void generateMethodCall( PCFElementConfig parentConfig, PCFSymbolScope scope )
    {
      List<RequireElementConfig> requires = SectionWidgetConfig.this.getRequires();
      LazyType[] argTypes = new LazyType[requires.size()];
      for( int i = 0; i < requires.size(); i++ )
      {
        RequireElementConfig config = requires.get( i );
        LazyType type = config.getTypeReference();
        argTypes[i] = type == null ? new LazyType( "Object" ) : type;
      }

      _methodPtr = new IMethodCallHandler()
      {
        public Object handleCall( Object ctx, Object... args )
        {
          SectionWidgetConfig sectionConfig = SectionWidgetConfig.this;
          if( sectionConfig.isAbstract() )
          {
            sectionConfig = (SectionWidgetConfig)((SectionWidget)ctx).getCompiledElement();
          }
          SectionWidget section = (SectionWidget)PCFType.getWidget( sectionConfig, ctx );

          if( !sectionConfig.isAbstract() )
          {
            // Set the new value of each parameter
            List<RequireElementConfig> requires = sectionConfig.getRequires();
            for( int i = 0; i < requires.size(); i++ )
            {
              RequireElementConfig config = requires.get( i );
              section.setRequiresValue( config, args[i] );
            }
          }

          // Re-evaluate and set the value of each variable that should be updated on a refresh
          List<VariableElementConfig> variables = sectionConfig.getVariables();
          // Only variables flagged to recalculate on refresh are evaluated again. Code-block
          // variables are not touched here, unlike in onEnter.
          for( int i = 0; i < variables.size(); i++ )
          {
            VariableElementConfig config = variables.get( i );
            if( config.isRecalculateOnRefresh() )
            {
              config.evaluateInitialValueAndSetInVariable( section );
            }
          }

          return null;
        }
      };
      scope.addCallableMethod( SectionWidgetConfig.this, "refreshVariables", new LazyType( IJavaType.pVOID ), argTypes, _methodPtr );
    }
  }

  public void setTitle( BaseMethodCall title )
  {
    _title.set( title );
  }

  public void setTitle( String title )
  {
    _title.set( title );
  }

  public void setTitleIcon( String titleIcon )
  {
    _titleIcon = titleIcon;
  }

  /**
   * The title bar always gets the id "ttlBar", marked as implicit rather than written in the file.
   */
  protected static TitleBarWidgetConfig createTitleBarConfig( BaseMethodCall title, String titleIcon )
  {
    TitleBarWidgetConfig tb = new TitleBarWidgetConfig();
    tb.setId( "ttlBar" );
    tb.markImplicitId();
    tb.setTitle( title );
    tb.setIcon( titleIcon );
    tb.setElementClass( TitleBarWidget.class );
    return tb;
  }

  /**
   * Uses the given element's id, or this config's id when the element is null. The assertion runs
   * only when assertions are enabled.
   */
  public boolean isNamingContainer( PCFElement pcfElement )
  {
    boolean hasId = !StringUtils.isEmpty( pcfElement != null ? pcfElement.getId() : getId() );
    assert hasId || !isTopLevel() : "A top level section must have an id";

    return hasId;
  }

  /**
   * Runs only when this variant has a non-empty mode and more than one node shares its id.
   */
  private void verifyModes( PCFVerificationContextImpl context )
  {
    String mode = getMode();
    if( mode != null && !mode.isEmpty() )
    {
      List<PLXMLNode> sectionNodes = PLDependencies.getPCFService().getPCFNodeMap().getNodesByID( getId() );

      if( sectionNodes.size() > 1 )
      {
        List<String> allModes = StringUtil.tokenizeToList( mode, '|' );
        // check for submodes defined multiple times and non-modal conflicts
        for( PLXMLNode section : sectionNodes )
        {
          String sectionMode = section.getAttributeValue( "mode" );
          // Nodes with exactly the same mode string are skipped, which includes this element's own
          // node. Otherwise the mode lists are intersected; for example, "a|b" against "b|c"
          // reports [b].
          if( sectionMode != null && !mode.equals( sectionMode ) )
          {
            List<String> sectionModes = StringUtil.tokenizeToList( sectionMode, '|' );
            Collection intersectionList = CollectionUtils.intersection( allModes, sectionModes );
            if( !intersectionList.isEmpty() )
            {
              context.addError( this, "This section defines one or more modes that are also found in another modal section with the same id, the identical mode(s): " + intersectionList, null );
            }
          }
          // A sibling with no mode, or an empty mode, conflicts with this modal variant.
          if( sectionMode == null || sectionMode.isEmpty() )
          {
            context.addError( this, "This section is defined as a modal section (mode=" + getMode() + "), but there is another section with that same id that is defined as non-modal", null );
          }
        }
      }
    }
  }

}
