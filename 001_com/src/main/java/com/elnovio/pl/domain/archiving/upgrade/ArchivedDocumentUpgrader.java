/*
 * Upgrades an archived document, read from a stream, to the schema version of the running server
 * by stepping through a chain of intermediate versions stored as UpgradeDatamodelInfo rows. Each
 * step runs the before-upgrade version triggers (customer plugin, then application, then
 * platform), then an automated structural diff that changes the document schema and fills in
 * entity values, then optional validation, then the after-upgrade triggers (application, platform,
 * then customer). Helper methods reach the document through the shared active
 * ArchivedDocumentUpgradeContext, which upgrade creates first and clears in its outer finally.
 * Errors from the automated diff collect in the _errors list on the instance. The result pairs the
 * upgraded document graph with the issues the context recorded.
 */
package com.elnovio.pl.domain.archiving.upgrade;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.entity.Editable;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.properties2.MetadataProperties;
import com.elnovio.commons.metadata.internal.version.MetadataVersionProvider;
import com.elnovio.commons.metadata.internal.version.MetadataVersionProviderBase;
import com.elnovio.commons.util.MutableReference;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.domain.archiving.UpgradeDatamodelInfo;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.util.StringUtil;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.api.archiving.upgrade.ArchivedPropertyType;
import gw.api.database.BooleanExpression;
import gw.api.database.IQueryBeanResult;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.database.Restriction;
import gw.api.importing.ImportingUtil;
import gw.api.importing.graph.Graph;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IColumnPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;
import gw.plugin.Plugins;
import gw.plugin.upgrade.IDatabaseUpgrade;
import gw.xml.xsd.info.XSDNodeTypeInfo;
import gw.xml.xsd.typeloader.XSDBuiltInTypeFactory;
import gw.xml.xsd.typewrapper.XSDTypeWrapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Upgrades archived documents
 */
public final class ArchivedDocumentUpgrader {

  /**
   * Read once at class initialisation; compared in isUpgradeRequired and printed as the first
   * element of the target version string.
   */
  public static final int TARGET_PLATFORM_MAJOR_VERSION = ImportingUtil.getPlatformMajorVersion();
  /**
   * Customer triggers have no major version of their own, so this 0 is used as both the source and
   * the target major for Customer checks; customer applicability then turns only on the extensions
   * version.
   */
  public static final int SOURCE_CUSTOMER_MOCK_MAJOR_VERSION = 0;
  /**
   * Profiler tags for the upgrade phases; every push of one of them is paired with a pop in a
   * finally block so frames stay balanced when a step throws.
   */
  private static final ProfilerTag UPGRADE_ENTRY_POINT = new ProfilerTag( "ArchivedDocumentUpgrade", "ArchivedDocumentUpgrade" );
  private static final ProfilerTag EXECUTE_VERSION_TRIGGER = new ProfilerTag( "ExecuteVersionTrigger", "ExecuteVersionTrigger" );
  private static final ProfilerTag VALIDATE_DOCUMENT_DATA = new ProfilerTag( "ValidateDocumentData", "ValidateDocumentData" );
  private static final ProfilerTag AUTOMATED_UPGRADE = new ProfilerTag( "AutomatedUpgrade", "AutomatedUpgrade" );
  /**
   * Property keys set on the EXECUTE_VERSION_TRIGGER profiler frame, so each frame records which
   * trigger it timed.
   */
  private static final String VERSION_TRIGGER_NAME = "NameOfVersionTrigger";
  private static final String VERSION_TRIGGER_DESCRIPTION = "DescriptionOfVersionTrigger";

  /**
   * Compares five components: platform major, platform minor, application major, application minor
   * and extensions. A difference in any of them, in either direction, returns true, so a source
   * newer than the server also counts as needing an upgrade and later fails in
   * validateUpgradeVersion.
   */
  public boolean isUpgradeRequired( MetadataVersionProvider initialSourceVersion )
  {
    return TARGET_PLATFORM_MAJOR_VERSION != initialSourceVersion.getPlatformMajorVersion() ||
      getFinalTargetSchemaVersion().getPlatformVersion() != initialSourceVersion.getPlatformMinorVersion() ||
      getFinalTargetSchemaVersion().getMajorVersion() != initialSourceVersion.getApplicationMajorVersion() ||
      getFinalTargetSchemaVersion().getMinorVersion() != initialSourceVersion.getApplicationMinorVersion() ||
      getFinalTargetSchemaVersion().getExtensionsVersion() != initialSourceVersion.getExtensionsVersion();
  }

  public Pair<Graph, List<String>> upgrade( RootInfo rootInfo, InputStream documentInputStream )
  {
    // The appender is attached to the archiving-upgrade logger only for this call and removed in
    // the inner finally, so it collects only the messages of this upgrade.
    ArchivedDocumentUpgradeProfilerLogAppender logAppender = new ArchivedDocumentUpgradeProfilerLogAppender();
    final ProfilerFrame profilerFrame = Profiler.push( UPGRADE_ENTRY_POINT );
    try
    {
      try
      {
        getLoggerCategory().getLogger().addAppender( logAppender );
        // The schema for the document's own version has to be fetched before parsing, because
        // parse reads the stream against it.
        final ArchivedDocumentSchema documentSchema = retrieveSchema( rootInfo );
        final ArchivedDocumentData documentData = ArchivedDocumentData.parse( documentSchema, documentInputStream );
        // Must come before anything below: getInitialSourceSchemaVersion, the trigger helpers and
        // maybeValidateData all read the document through getActiveContext. The outer finally
        // clears it even when an exception escapes.
        final ArchivedDocumentUpgradeContext upgradeContext = ArchivedDocumentUpgradeContext.createNewActiveContext( documentData );
        // rootInfo acts as the version provider here, so the check uses the version recorded at
        // the archive root, not the parsed data.
        if( isUpgradeRequired( rootInfo ) )
        {
          final ArchivedDocumentUpgradeManager upgradeManager = DatabaseDependencies.getArchivedDocumentUpgradeManager();

          ArchivedDocumentSchema previousSchema = upgradeContext.getDocumentData().getDocumentSchema();
          // The query also returns the row for the source version itself, ordered first. For
          // example, from source (8,2,3,1,5) to target (8,2,4,0,0) the list might be [(8,2,3,1,5),
          // (8,2,3,2,0), (8,2,4,0,0)], which gives two loop steps.
          List<UpgradeDatamodelInfo> upgradeDatamodelInfos = getUpgradeDatamodelInfosInOrder();
          // Throws UpgradeException unless the last row equals the running metadata version. An
          // empty list throws IndexOutOfBoundsException there.
          validateUpgradeVersion( upgradeDatamodelInfos );

          logProgress( "Archived document requires upgrade from " + rootInfo.getVersionString() + " to " + getFinalTargetVersionString() + "." );
          Iterator<UpgradeDatamodelInfo> iterator = upgradeDatamodelInfos.iterator();
          // The first row is the starting point, not a step. If it differs from the parsed
          // document's schema, no step is run and IllegalStateException is thrown.
          UpgradeDatamodelInfo firstInfo = iterator.next();
          if( !MetadataVersionProviderBase.areVersionsSame( previousSchema, firstInfo ) )
          {
            throw new IllegalStateException( "Original schema " + previousSchema.getVersionString() + " does not match first info: " + firstInfo.getVersionString() );
          }
          // In tests the document is validated before any change, with no schema.
          // maybeValidateData does this only if the context already reports dirty.
          if( InitTab.isRunningTests() )
          {
            maybeValidateData( null );
          }

          // Each pass upgrades from previousSchema to the schema of the next row, so a document
          // crosses every recorded version in ascending order.
          while( iterator.hasNext() )
          {
            UpgradeDatamodelInfo nextInfo = iterator.next();
            ArchivedDocumentSchema nextSchema = retrieveSchema( nextInfo );
            logProgress( "Incremental Upgrade from " + previousSchema + " to " + nextSchema );

            // Set before any trigger runs so that triggers for this step can read the source and
            // target schemas from the context.
            upgradeContext.setUpgradeSchemas( previousSchema, nextSchema );

            // The plugin is checked and fetched again on each step and at both ends of it.
            // Customer triggers run first on the way in and last on the way out.
            if( isCustomerPluginEnabled() )
            {
              IDatabaseUpgrade upgrade = getCustomerPlugin();
              executeVersionTriggers( UpgradeApplicableTo.Customer, SOURCE_CUSTOMER_MOCK_MAJOR_VERSION, upgrade, previousSchema, nextSchema, GET_BEFORE_UPGRADE_OPERATION );
            }
            // Application triggers run before platform ones here, and again in the after phase
            // below.
            executeBeforeUpgradeVersionTriggers( UpgradeApplicableTo.Application, upgradeManager.getUpgradesForApplication(), previousSchema, nextSchema );
            executeBeforeUpgradeVersionTriggers( UpgradeApplicableTo.Platform, upgradeManager.getUpgradesForPlatform(), previousSchema, nextSchema );

            // Runs between the before and after trigger groups. It rewrites the document schema
            // toward nextSchema and fills values, and throws UpgradeException if it collected
            // errors.
            performAutomatedUpgrade( nextSchema );
            // Validates against the new schema, but only if the context was left dirty by the last
            // trigger that ran.
            maybeValidateData( nextSchema );

            executeAfterUpgradeVersionTriggers( UpgradeApplicableTo.Application, upgradeManager.getUpgradesForApplication(), previousSchema, nextSchema );
            executeAfterUpgradeVersionTriggers( UpgradeApplicableTo.Platform, upgradeManager.getUpgradesForPlatform(), previousSchema, nextSchema );
            if( isCustomerPluginEnabled() )
            {
              IDatabaseUpgrade upgrade = getCustomerPlugin();
              executeVersionTriggers( UpgradeApplicableTo.Customer, SOURCE_CUSTOMER_MOCK_MAJOR_VERSION, upgrade, previousSchema, nextSchema, GET_AFTER_UPGRADE_OPERATION );
            }

            // The target of this step becomes the source of the next, so the source and target
            // schemas always cover one step at a time.
            previousSchema = nextSchema;
          }
        }
        else
        {
          // Not an error: the parsed document is returned unchanged with whatever issues the
          // context holds.
          logProgress( "Archived document already at " + rootInfo.getVersionString() + ": No upgrade is required." );
        }
        // The document data itself serves as the returned Graph; the issues list comes from the
        // context, not from _errors.
        return new Pair<Graph, List<String>>( upgradeContext.getDocumentData(), upgradeContext.getUpgradeIssues() );
      }
      finally
      {
        // Runs before the profiler pop and context clear in the outer finally, so the appender is
        // gone even if removing the frame fails.
        getLoggerCategory().getLogger().removeAppender( logAppender );
      }
    }
    finally
    {
      Profiler.pop( profilerFrame );
      // Without this the next upgrade on the same context holder would see this document as
      // active.
      ArchivedDocumentUpgradeContext.clearActiveContext();
    }
  }

  /**
   * Only the last row matters, since the query orders ascending. Its five components must match
   * the running metadata; the message prints the current tuple for comparison.
   */
  void validateUpgradeVersion( List<UpgradeDatamodelInfo> upgradeDatamodelInfos )
  {
    final MetadataProperties current = MetadataDependencies.getMetadataProperties();

    final UpgradeDatamodelInfo target = upgradeDatamodelInfos.get( upgradeDatamodelInfos.size() - 1 );
    if( !areVersionsSame( current, target ) )
    {
      throw new UpgradeException( "Target schema for upgrade " + target.getVersionString() + " does not match current datamodel info: (" +
                                    ImportingUtil.getPlatformMajorVersion() + ", " +
                                    current.getPlatformVersion() + ", " +
                                    current.getMajorVersion() + ", " +
                                    current.getMinorVersion() + ", " +
                                    current.getExtensionsVersion() + ")" );
    }
  }

  /**
   * Same comparison as isUpgradeRequired, but against a stored row, with the platform major taken
   * from ImportingUtil on each call instead of the cached constant.
   */
  private boolean areVersionsSame( MetadataProperties current, UpgradeDatamodelInfo target )
  {
    return ImportingUtil.getPlatformMajorVersion() == target.getPlatformMajorVersion() &&
      current.getPlatformVersion() == target.getPlatformMinorVersion() &&
      current.getMajorVersion() == target.getApplicationMajorVersion() &&
      current.getMinorVersion() == target.getApplicationMinorVersion() &&
      current.getExtensionsVersion() == target.getExtensionsVersion();
  }

  /**
   * Goes through the archive schema cache, so repeated versions across steps or documents are
   * fetched once per cache entry.
   */
  private ArchivedDocumentSchema retrieveSchema( MetadataVersionProvider datamodelInfo )
  {
    return PLDependencies.getArchiveOverlord().getSchemaCache().getOrRetrieveSchema( datamodelInfo );
  }

  private List<UpgradeDatamodelInfo> getUpgradeDatamodelInfosInOrder()
  {
    return getUpgradeDatamodelInfosInOrder( getInitialSourceSchemaVersion() );
  }

  /**
   * Selects every row whose version tuple (platform major, platform minor, application major,
   * application minor, extensions) is lexicographically at or above the source. For source
   * (8,2,3,1,5) it matches platform major above 8, or 8 with platform minor above 2, or (8,2) with
   * application major above 3, or (8,2,3) with application minor above 1, or (8,2,3,1) with
   * extensions at least 5. The last test uses at-or-above so the source row itself is included.
   */
  static List<UpgradeDatamodelInfo> getUpgradeDatamodelInfosInOrder( MetadataVersionProvider initialSourceVersion )
  {
    Query<UpgradeDatamodelInfo> q = new Query<UpgradeDatamodelInfo>( UpgradeDatamodelInfo.TYPE.get() );
    final IColumnPropertyInfo platformMajorVersionColumn = UpgradeDatamodelInfo.PLATFORMMAJORVERS_PROP.get();
    final int platformMajorVersion = initialSourceVersion.getPlatformMajorVersion();
    final IColumnPropertyInfo platformMinorVersionColumn = UpgradeDatamodelInfo.PLATFORMMINORVERS_PROP.get();
    final int platformMinorVersion = initialSourceVersion.getPlatformMinorVersion();
    final IColumnPropertyInfo applicationMajorVersionColumn = UpgradeDatamodelInfo.APPLICATIONMAJORVERS_PROP.get();
    final int applicationMajorVersion = initialSourceVersion.getApplicationMajorVersion();
    final IColumnPropertyInfo applicationMinorVersionColumn = UpgradeDatamodelInfo.APPLICATIONMINORVERS_PROP.get();
    final int applicationMinorVersion = initialSourceVersion.getApplicationMinorVersion();
    final IColumnPropertyInfo extensionsVersionColumn = UpgradeDatamodelInfo.EXTENSIONSVERS_PROP.get();
    final int extensionsVersion = initialSourceVersion.getExtensionsVersion();
    q.or( new BooleanExpression<UpgradeDatamodelInfo>()
    {
      @Override
      public void execute( Restriction<UpgradeDatamodelInfo> orRestriction )
      {
        addOrRestrictions( orRestriction, platformMajorVersionColumn, platformMajorVersion, platformMinorVersionColumn, platformMinorVersion );
        orRestriction.and( new BooleanExpression<UpgradeDatamodelInfo>()
        {
          @Override
          public void execute( Restriction<UpgradeDatamodelInfo> andRestriction )
          {
            andRestriction.compare( platformMajorVersionColumn, Relop.Equals, platformMajorVersion )
              .compare( platformMinorVersionColumn, Relop.Equals, platformMinorVersion )
              .or( new BooleanExpression<UpgradeDatamodelInfo>()
              {
                @Override
                public void execute( Restriction<UpgradeDatamodelInfo> orRestriction )
                {
                  addOrRestrictions( orRestriction, applicationMajorVersionColumn, applicationMajorVersion, applicationMinorVersionColumn, applicationMinorVersion );
                  orRestriction.and( new BooleanExpression<UpgradeDatamodelInfo>()
                  {
                    @Override
                    public void execute( Restriction<UpgradeDatamodelInfo> andRestriction )
                    {
                      andRestriction.compare( applicationMajorVersionColumn, Relop.Equals, applicationMajorVersion )
                        .compare( applicationMinorVersionColumn, Relop.Equals, applicationMinorVersion )
                        .compare( extensionsVersionColumn, Relop.GreaterThanOrEquals, extensionsVersion );
                    }
                  } );
                }
              } );
          }
        } );
      }
    } );
    // SQL is logged only in tests.
    q.withLogSQL( InitTab.isRunningTests() );
    IQueryBeanResult<UpgradeDatamodelInfo> result = q.select();
    // Ascending over all five columns in the same order as the filter, which puts the source row
    // first and the highest version last.
    result.orderBy( platformMajorVersionColumn ).thenBy( platformMinorVersionColumn ).thenBy( applicationMajorVersionColumn ).thenBy( applicationMinorVersionColumn ).thenBy( extensionsVersionColumn );
    List<UpgradeDatamodelInfo> list = new ArrayList<UpgradeDatamodelInfo>();
    for( UpgradeDatamodelInfo upgradeDatamodelInfo : result )
    {
      list.add( upgradeDatamodelInfo );
    }
    return list;
  }

  /**
   * Adds two alternatives to an OR restriction: major above the given value, or major equal with
   * minor above. Example: major 3, minor 1 matches (4,0) and (3,2) but not (3,1).
   */
  private static void addOrRestrictions( Restriction<UpgradeDatamodelInfo> orRestriction, final IColumnPropertyInfo majorVersionColumn, final int majorVersion, final IColumnPropertyInfo minorVersionColumn, final int minorVersion )
  {
    orRestriction.compare( majorVersionColumn, Relop.GreaterThan, majorVersion );
    orRestriction.and( new BooleanExpression<UpgradeDatamodelInfo>()
    {
      @Override
      public void execute( Restriction<UpgradeDatamodelInfo> andRestriction )
      {
        andRestriction.compare( majorVersionColumn, Relop.Equals, majorVersion )
          .compare( minorVersionColumn, Relop.GreaterThan, minorVersion );
      }
    } );
  }

  private void executeBeforeUpgradeVersionTriggers( UpgradeApplicableTo applicableTo, List<ArchivedDocumentUpgradeCommonBase> upgrades, ArchivedDocumentSchema previousSchema, ArchivedDocumentSchema nextSchema )
  {
    executeVersionTriggers( applicableTo, upgrades, previousSchema, nextSchema, GET_BEFORE_UPGRADE_OPERATION );
  }

  private void executeAfterUpgradeVersionTriggers( UpgradeApplicableTo applicableTo, List<ArchivedDocumentUpgradeCommonBase> upgrades, ArchivedDocumentSchema previousSchema, ArchivedDocumentSchema nextSchema )
  {
    executeVersionTriggers( applicableTo, upgrades, previousSchema, nextSchema, GET_AFTER_UPGRADE_OPERATION );
  }

  /**
   * Sorts the passed list in place by the upgrades' natural order, then walks major versions. The
   * assert, active only with assertions enabled, requires consecutive majors such as 3,3,4, and
   * fails on a gap such as 3 then 5. Majors below the source are skipped; the first one past the
   * target ends the loop, which relies on the sort.
   */
  private void executeVersionTriggers( UpgradeApplicableTo applicableTo, List<ArchivedDocumentUpgradeCommonBase> upgrades, ArchivedDocumentSchema previousSchema, ArchivedDocumentSchema nextSchema, GetVersionTriggersOperation action )
  {
    Collections.sort( upgrades );
    int majorVersion = -1;
    for( ArchivedDocumentUpgradeCommonBase upgrade : upgrades )
    {
      int nextMajorVersion = upgrade.getMajorVersion();
      assert majorVersion == -1 || nextMajorVersion == majorVersion || nextMajorVersion == majorVersion + 1 : "Major version upgrade skipped: " + (majorVersion + 1);
      majorVersion = nextMajorVersion;
      // The major check is inclusive at both ends, so an upgrade whose major equals the source
      // major still runs; its triggers are then filtered by minor version in isApplicable.
      Applicability applicability = isMajorVersionApplicable( applicableTo, majorVersion, previousSchema, nextSchema );
      if( applicability == Applicability.APPLICABLE )
      {
        executeVersionTriggers( applicableTo, majorVersion, upgrade, previousSchema, nextSchema, action );
      }
      else if( applicability == Applicability.TOO_LATE )
      {
        logProgress( "Stopping at major version " + majorVersion + " because it is past the target schema." );
        break;
      }
      else if( applicability == Applicability.TOO_EARLY )
      {
        logProgress( "Ignoring major version " + majorVersion + " because it is before the source schema." );
      }
    }
  }

  /**
   * The context is given the group and major version before the triggers are fetched and run, so
   * triggers can read which upgrade they belong to.
   */
  private void executeVersionTriggers( UpgradeApplicableTo applicableTo, int majorVersion, IDatabaseUpgrade upgrade, ArchivedDocumentSchema previousSchema, ArchivedDocumentSchema nextSchema, GetVersionTriggersOperation action )
  {
    ArchivedDocumentUpgradeContext.getActiveContext().setApplicableTo( applicableTo );
    ArchivedDocumentUpgradeContext.getActiveContext().setMajorVersion( majorVersion );
    List<ArchivedDocumentUpgradeVersionTrigger> versionTriggers = action.getVersionTriggers( upgrade );
    logProcessingProcess( applicableTo, majorVersion, versionTriggers.size() );
    executeVersionTriggers( versionTriggers, previousSchema, nextSchema );
  }

  private void logProcessingProcess( UpgradeApplicableTo applicableTo, int majorVersion, int triggerCount )
  {
    // A major version of 0, which every customer call uses, is left out of the message.
    logProgress( "* Processing " + triggerCount + " version trigger(s) for " + applicableTo + (majorVersion == 0 ? "" : " at major version " + majorVersion) );
  }

  /**
   * The index counts only executed triggers, while the total is the full list, including nulls and
   * skipped ones. Five triggers of which two apply log as "[1 of 5]" and "[2 of 5]". A TOO_LATE
   * trigger ends the loop, so later entries are never checked; TOO_EARLY ones are skipped and the
   * loop goes on.
   */
  private void executeVersionTriggers( List<ArchivedDocumentUpgradeVersionTrigger> versionTriggers, ArchivedDocumentSchema previousSchema, ArchivedDocumentSchema nextSchema )
  {
    int index = 1;
    for( ArchivedDocumentUpgradeVersionTrigger versionTrigger : versionTriggers )
    {
      if( versionTrigger == null )
      {
        continue;
      }

      Applicability applicability = isApplicable( versionTrigger, previousSchema, nextSchema );
      if( applicability == Applicability.APPLICABLE )
      {
        executeVersionTriggerWithInstrumentation( versionTrigger, index++, versionTriggers.size() );
        // Validation runs after each applied trigger with no schema, and only if that trigger made
        // the context dirty.
        maybeValidateData( null );
      }
      else if( applicability == Applicability.TOO_LATE )
      {
        break;
      }
    }
  }

  /**
   * Logs the trigger's class name and description, then runs it inside its own profiler frame
   * tagged with both.
   */
  private void executeVersionTriggerWithInstrumentation( ArchivedDocumentUpgradeVersionTrigger versionTrigger, int index, int total )
  {
    String versionTriggerName = getVersionTriggerName( versionTrigger );
    logProgress( "** [" + index + " of " + total + "] (" + versionTriggerName + "): " );
    logProgress( "**- " + versionTrigger.getDescription() );
    final ProfilerFrame profilerFrame = Profiler.push( EXECUTE_VERSION_TRIGGER );
    try
    {
      profilerFrame.setPropertyValue( VERSION_TRIGGER_NAME, versionTriggerName );
      profilerFrame.setPropertyValue( VERSION_TRIGGER_DESCRIPTION, versionTrigger.getDescription() );
      // Clearing the flag first makes the dirty state seen after execute reflect only this
      // trigger, which is what the following maybeValidateData checks.
      ArchivedDocumentUpgradeContext.getActiveContext().resetDirty();
      versionTrigger.execute();
    }
    finally
    {
      Profiler.pop( profilerFrame );
    }
  }

  /**
   * Callers pass null when no specific schema applies. Validation uses the GracefulFailure mode
   * and runs only when the active context reports dirty; otherwise only the profiler frame is
   * pushed and popped.
   */
  private void maybeValidateData( ArchivedDocumentSchema documentSchema )
  {
    final ProfilerFrame profilerFrame = Profiler.push( VALIDATE_DOCUMENT_DATA );
    try
    {
      if( ArchivedDocumentUpgradeContext.getActiveContext().isDirty() )
      {
        ArchivedDocumentValidation.validate( ArchivedDocumentUpgradeContext.getActiveContext().getDocumentData(),
                                             documentSchema, ArchivedDocumentUpgradeUtil.GracefulFailure );
      }
    }
    finally
    {
      Profiler.pop( profilerFrame );
    }
  }

  /**
   * The customer upgrade hook is the IDatabaseUpgrade plugin; both helpers go through the Plugins
   * registry on each call.
   */
  private static boolean isCustomerPluginEnabled()
  {
    return Plugins.isEnabled( IDatabaseUpgrade.class );
  }

  private static IDatabaseUpgrade getCustomerPlugin()
  {
    return Plugins.get( IDatabaseUpgrade.class );
  }

  /**
   * Result of placing a trigger or major version against one upgrade step: before the source, past
   * the target, or within the step.
   */
  enum Applicability
  {
    TOO_EARLY,
    TOO_LATE,
    APPLICABLE
  };

  /**
   * Unpacks a trigger's group and version and delegates to the numeric overload.
   */
  private static Applicability isApplicable( ArchivedDocumentUpgradeVersionTriggerBase versionTrigger, MetadataVersionProviderBase sourceSchema, MetadataVersionProviderBase targetSchema )
  {
    UpgradeApplicableTo applicableTo = versionTrigger.getApplicableTo();
    int applicableMinorVersion = versionTrigger.getApplicableMinorVersion();
    int applicableMajorVersion = versionTrigger.getApplicableMajorVersion();
    return isApplicable( applicableTo, applicableMajorVersion, applicableMinorVersion, sourceSchema, targetSchema );
  }

  /**
   * A trigger applies if its (major, minor) is strictly after the source and at or before the
   * target. For Application with source (3,1) and target (3,4): (3,1) is TOO_EARLY, (3,2) and
   * (3,4) are APPLICABLE, (3,5) and (4,0) are TOO_LATE. TOO_EARLY is tested first, so it wins when
   * both tests fail.
   */
  static Applicability isApplicable( UpgradeApplicableTo applicableTo, int applicableMajorVersion, int applicableMinorVersion, MetadataVersionProviderBase sourceSchema, MetadataVersionProviderBase targetSchema )
  {
    int sourceMajorVersion;
    int sourceMinorVersion;
    int targetMajorVersion;
    int targetMinorVersion;
    if( applicableTo == UpgradeApplicableTo.Customer )
    {
      // Customer triggers compare their minor against the extensions version; with both majors 0,
      // a customer trigger with major 0 and minor 7 applies to a step from extensions 6 to 7.
      sourceMajorVersion = SOURCE_CUSTOMER_MOCK_MAJOR_VERSION; // Mocked out
      sourceMinorVersion = sourceSchema.getExtensionsVersion();
      targetMajorVersion = SOURCE_CUSTOMER_MOCK_MAJOR_VERSION; // Mocked out
      targetMinorVersion = targetSchema.getExtensionsVersion();
    }
    else if( applicableTo == UpgradeApplicableTo.Application )
    {
      sourceMajorVersion = sourceSchema.getApplicationMajorVersion();
      sourceMinorVersion = sourceSchema.getApplicationMinorVersion();
      targetMajorVersion = targetSchema.getApplicationMajorVersion();
      targetMinorVersion = targetSchema.getApplicationMinorVersion();
    }
    else if( applicableTo == UpgradeApplicableTo.Platform )
    {
      Integer sourcePlatformMajorVersion = sourceSchema.getPlatformMajorVersion();
      // A missing platform major on a schema counts as 0.
      sourceMajorVersion = sourcePlatformMajorVersion == null ? 0 : sourcePlatformMajorVersion;
      sourceMinorVersion = sourceSchema.getPlatformMinorVersion();
      Integer targetPlatformMajorVersion = targetSchema.getPlatformMajorVersion();
      targetMajorVersion = targetPlatformMajorVersion == null ? 0 : targetPlatformMajorVersion;
      targetMinorVersion = targetSchema.getPlatformMinorVersion();
    }
    else
    {
      // Each UpgradeApplicableTo value used here must have a branch; any other value stops the
      // step with IllegalStateException.
      throw new IllegalStateException( "Unknown applicable to: " + applicableTo );
    }
    final boolean isLaterThanSource = applicableMajorVersion > sourceMajorVersion ||
      (applicableMajorVersion == sourceMajorVersion && applicableMinorVersion > sourceMinorVersion);
    final boolean isEarlierThanOrApplicableToTarget =
      applicableMajorVersion < targetMajorVersion ||
        (applicableMajorVersion == targetMajorVersion && applicableMinorVersion <= targetMinorVersion);
    if( !isLaterThanSource )
    {
      return Applicability.TOO_EARLY;
    }
    if( !isEarlierThanOrApplicableToTarget )
    {
      return Applicability.TOO_LATE;
    }
    return Applicability.APPLICABLE;
  }

  /**
   * Coarser check for a whole major version: inclusive at both ends, with no minor compared. With
   * source major 3 and target major 4, majors 3 and 4 are APPLICABLE, 2 is TOO_EARLY and 5 is
   * TOO_LATE.
   */
  private static Applicability isMajorVersionApplicable( UpgradeApplicableTo applicableTo, int applicableMajorVersion, MetadataVersionProviderBase sourceSchema, MetadataVersionProviderBase targetSchema )
  {
    int sourceMajorVersion;
    int targetMajorVersion;
    if( applicableTo == UpgradeApplicableTo.Customer )
    {
      sourceMajorVersion = SOURCE_CUSTOMER_MOCK_MAJOR_VERSION; // Mocked out
      targetMajorVersion = SOURCE_CUSTOMER_MOCK_MAJOR_VERSION; // Mocked out
    }
    else if( applicableTo == UpgradeApplicableTo.Application )
    {
      sourceMajorVersion = sourceSchema.getApplicationMajorVersion();
      targetMajorVersion = targetSchema.getApplicationMajorVersion();
    }
    else if( applicableTo == UpgradeApplicableTo.Platform )
    {
      Integer sourcePlatformMajorVersion = sourceSchema.getPlatformMajorVersion();
      sourceMajorVersion = sourcePlatformMajorVersion == null ? 0 : sourcePlatformMajorVersion;
      Integer targetPlatformMajorVersion = targetSchema.getPlatformMajorVersion();
      targetMajorVersion = targetPlatformMajorVersion == null ? 0 : targetPlatformMajorVersion;
    }
    else
    {
      throw new IllegalStateException( "Unknown applicable to: " + applicableTo );
    }
    // Unlike isApplicable, equality with the source passes, because individual triggers in that
    // major may still be newer than the source.
    final boolean isLaterThanSource = applicableMajorVersion >= sourceMajorVersion;
    final boolean isEarlierThanOrApplicableToTarget = applicableMajorVersion <= targetMajorVersion;
    if( !isLaterThanSource )
    {
      return Applicability.TOO_EARLY;
    }
    if( !isEarlierThanOrApplicableToTarget )
    {
      return Applicability.TOO_LATE;
    }
    return Applicability.APPLICABLE;
  }

  /**
   * The parsed document data doubles as the source version, so this is valid only while an active
   * context exists.
   */
  private MetadataVersionProviderBase getInitialSourceSchemaVersion()
  {
    return ArchivedDocumentUpgradeContext.getActiveContext().getDocumentData();
  }

  /**
   * The running server's metadata is the final target of every upgrade.
   */
  private MetadataProperties getFinalTargetSchemaVersion()
  {
    return MetadataDependencies.getMetadataProperties();
  }

  /**
   * Formats the target tuple in the same five-part order as the version query, starting with the
   * cached platform major.
   */
  private String getFinalTargetVersionString()
  {
    return "(" +
      TARGET_PLATFORM_MAJOR_VERSION + "," +
      getFinalTargetSchemaVersion().getPlatformVersion() + "," +
      getFinalTargetSchemaVersion().getMajorVersion() + "," +
      getFinalTargetSchemaVersion().getMinorVersion() + "," +
      getFinalTargetSchemaVersion().getExtensionsVersion() + ")";
  }

  /**
   * The class name serves as the trigger's name in progress logs and profiler frames.
   */
  private String getVersionTriggerName( ArchivedDocumentUpgradeVersionTrigger versionTrigger )
  {
    return versionTrigger.getClass().getName();
  }

  /**
   * Progress goes to info level in tests and to debug otherwise, so in production it shows only
   * with debug logging enabled.
   */
  private static void logProgress( String message )
  {
    if( InitTab.isRunningTests() )
    {
      getLoggerCategory().info( message );
    }
    else
    {
      getLoggerCategory().debug( message );
    }
  }

  private static LoggerCategory getLoggerCategory()
  {
    return PLLoggerCategory.ARCHIVING_DOCUMENT_UPGRADE;
  }

  /**
   * The list always starts with the super-user finder, so comparing the size against
   * numOperationsBeforeDiff tells whether diffEntities added any data operations. The schema
   * changes diffEntities makes happen directly and are kept even when no data pass runs. Errors
   * are thrown as one UpgradeException whether or not a data pass ran.
   */
  void performAutomatedUpgrade( ArchivedDocumentSchema nextSchema )
  {
    final ProfilerFrame profilerFrame = Profiler.push( AUTOMATED_UPGRADE );
    try
    {
      final ArchivedDocumentData documentData = ArchivedDocumentUpgradeContext.getActiveContext().getDocumentData();
      final List<UpgradeOperation> operations = new ArrayList<UpgradeOperation>();
      // Read by the lazy super-user id, which asserts that this is true before resolving.
      final MutableReference<Boolean> upgradePerformed = new MutableReference<Boolean>( Boolean.FALSE );
      // Returns a lazy id: the super user can only be found after the data pass, but
      // MakeEntityEditableUpgradeOperation needs the id when diffEntities creates it.
      final CharSequence suId = addOperationToFindSuperUser( documentData, operations, upgradePerformed );
      int numOperationsBeforeDiff = operations.size();
      diffEntities( documentData, nextSchema, operations, suId );
      if( operations.size() == numOperationsBeforeDiff )
      {
        logProgress( "* Automated upgrade skipped: either the domain entities are unchanged or no automated actions are possible." );
      }
      else
      {
        logProgress( "* Performing automated upgrade in " + operations.size() + " operation(s)" );
        int operationNumber = 0;
        int operationCount = operations.size();
        for( UpgradeOperation operation : operations )
        {
          operationNumber++;
          logProgress( "** [" + operationNumber + " of " + operationCount + "]: " + operation.getDescription() );
        }
        // One pass over every entity runs every operation. This pass is also when the finder
        // records the super-user entity, if the document has one.
        performUpgrade( documentData, operations );
        // Must be set before the toString call that follows, or the assertion in getId fails. That
        // call then creates the referenced super-user entity if none was found, so the id exists
        // in the document.
        upgradePerformed.set( Boolean.TRUE );
        // Resolve the super user id now that the upgrade has been performed
        suId.toString();
        // Null checks are read only after the full pass, since each one records whether any
        // matching entity still held null.
        for( UpgradeOperation operation : operations )
        {
          if( operation instanceof DoesPropertyHaveNullValueUpgradeOperation )
          {
            DoesPropertyHaveNullValueUpgradeOperation nullCheckOperation = (DoesPropertyHaveNullValueUpgradeOperation) operation;
            if( nullCheckOperation._hasNullValue )
            {
              _errors.add( PLDisplayKeys.Java_Archive_Upgrade_Failure_NullValuesOnNonNullableProperty.localize( nullCheckOperation._propertyName, getEntityNamesString( nullCheckOperation._entityNames ) ) );
            }
          }
        }
        logProgress( "* End of automated upgrade" );
      }

      // If there are no operations, skip upgrade. Just report failures regardless.
      if( !_errors.isEmpty() )
      {
        // All collected messages are joined with newlines. _errors lives on the instance and is
        // not cleared here, so messages from earlier steps on the same upgrader are included
        // again.
        throw new UpgradeException( StringUtil.join( "\n", _errors.toArray( new String[ _errors.size() ] ) ).toString() );
      }
    }
    catch( RuntimeException e )
    {
      // The failure is logged and the same exception rethrown, so callers see the original type
      // and message.
      logProgress( "* Performing automated upgrade to " + nextSchema + "failed: " + e.getMessage() );
      throw e;
    }
    finally
    {
      Profiler.pop( profilerFrame );
    }
  }

  /**
   * Collects error messages from diffEntities and from the null checks; read only in
   * performAutomatedUpgrade.
   */
  private final List<String> _errors = new ArrayList<String>();

  /**
   * Registers an operation that records a referenced user entity whose "public-id" property equals
   * the super user's public ID; if several match, the last one visited wins. The returned
   * CharSequence resolves to that entity's id when first read.
   */
  private CharSequence addOperationToFindSuperUser( final ArchivedDocumentData documentData, final List<UpgradeOperation> operations, final MutableReference<Boolean> upgradePerformed )
  {
    final String userEntityName = UserBase.TYPE.get().getRelativeName();
    // Looks up the system-services user through the user finder on every call; getOnlyResult
    // expects exactly one match.
    final String suPublicID = getSuperUserPublicID();
    assert suPublicID != null;
    final MutableReference<ArchivedEntityImpl> superUser = new MutableReference<ArchivedEntityImpl>();
    operations.add( new UpgradeOperation()
    {
      @Override
      public void operate( ArchivedEntityImpl entity )
      {
        // Only referenced entities are checked here, so a full user row with the same public ID is
        // not picked.
        if( entity.isReferencedEntity() && userEntityName.equals( entity.getEntityName() ) && suPublicID.equals( entity.getProperties().get( "public-id" ) ) )
        {
          superUser.set( entity );
        }
      }

      @Override
      public String getDescription()
      {
        return "find super user in the graph";
      }
    } );

    // Each CharSequence method goes through getId, which resolves once and caches the result in
    // _id, so every use refers to the same entity id.
    return new CharSequence()
    {
      private String _id;

      private String getId()
      {
        // Defer resolving the super user id until post-diffEntities())
        assert upgradePerformed.get() : "Super user reference can only be called after we have performed the upgrade";
        // When the graph had no matching reference, a referenced user entity carrying the public
        // ID is created in the document so the id always points at something.
        if( _id == null )
        {
          ArchivedEntityImpl superUserEntity = superUser.get();
          if( superUserEntity == null )
          {
            superUserEntity = new ArchivedEntitySetImpl( documentData, userEntityName ).createReferencedEntity( suPublicID, "Super User" );
          }
          _id = superUserEntity.getId();
        }
        return _id;
      }

      public int length()
      {
        return getId().length();
      }

      public char charAt( int index )
      {
        return getId().charAt( index );
      }

      public CharSequence subSequence( int start, int end )
      {
        return getId().subSequence( start, end );
      }

      @Override
      public String toString()
      {
        return getId();
      }
    };
  }

  /**
   * Throws from getOnlyResult if the finder does not return exactly one user; the assert in the
   * caller expects a non-null public ID.
   */
  private static String getSuperUserPublicID()
  {
    Key superUserKey = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
    UserBase superUser = PLDependencies.getUserFinder().findByUserID( superUserKey ).getOnlyResult();
    return superUser.getPublicID();
  }

  /**
   * Two passes over the target schema's entity types. The first creates missing types, adds or
   * adjusts properties and queues data operations. The second fixes supertypes, and runs after
   * every type exists so that getEntityType finds supertypes created in the first pass.
   */
  private void diffEntities( ArchivedDocumentData documentData, ArchivedDocumentSchema nextSchema, List<UpgradeOperation> operations, CharSequence superUserId )
  {
    final ArchivedDocumentSchema documentSchema = documentData.getDocumentSchema();
    // The current time is formatted once as an XSD date storage string and reused as the create
    // and update time for every entity made editable in this step.
    final String now = toStorage( IJavaType.DATE, PLDependencies.getSystemClock().getDateTime() );
    for( ArchivedDocumentEntityType entityType : nextSchema.getAllEntityTypes() )
    {
      String entityName = entityType.getEntityName();
      // Operations are keyed by the type's name and all its subtype names, so rows of subtypes are
      // filled too.
      final Set<String> entityNames = entityType.getSetOfSubtypeNamesIncludingSelf();
      ArchivedDocumentEntityType archivedEntityType = documentSchema.getEntityType( entityName );
      // For a new type only schema changes are made and no data operations are queued; properties
      // the created type already has are kept as they are.
      if( archivedEntityType == null )
      {
        // New entity
        archivedEntityType = documentSchema.getOrCreateEntityType( entityName, true );
        for( Map.Entry<String, ArchivedDocumentEntityType.PropertyInfo> entry : entityType.getProperties().entrySet() )
        {
          String propertyName = entry.getKey();
          if( !archivedEntityType.hasProperty( propertyName ) )
          {
            ArchivedDocumentEntityType.PropertyInfo propertyInfo = entry.getValue();
            archivedEntityType.addPropertyInternal( propertyName, propertyInfo.getPropertyType(), propertyInfo.isNullable(), propertyInfo.getDefaultValue() );
          }
        }
      }
      else
      {
        // Existing entity:
        Boolean newlyEditable = null;
        // Now the properties
        for( Map.Entry<String, ArchivedDocumentEntityType.PropertyInfo> entry : entityType.getProperties().entrySet() )
        {
          // newlyEditable holds three states: null when no editable property has been seen yet,
          // TRUE when a new one was seen, and FALSE when an existing one was seen. Any mix of new
          // and existing editable properties adds an error.
          String propertyName = entry.getKey();
          ArchivedDocumentEntityType.PropertyInfo propertyInfo = entry.getValue();
          final boolean isNewProperty = !archivedEntityType.hasProperty( propertyName );

          // Get default value once
          final Object defaultValue = propertyInfo.getDefaultValue();
          // Existing properties keep their rows; new ones need either nullability or a default, or
          // no rows at all.
          if( isNewProperty )
          {
            // Editable properties are not added one at a time. Seeing any new one marks the whole
            // entity for conversion below, unless an existing one was seen earlier.
            if( EDITABLE_PROPERTIES.contains( propertyName ) )
            {
              // An existing editable property came first, so a new one means the set is partial;
              // the error is recorded and the flag stays FALSE.
              if( Boolean.FALSE.equals( newlyEditable ) )
              {
                _errors.add( "Entity " + entityName + " has some editable fields defined, but not all. Expected to either have all editable fields or none." );
                continue;
              }
              // This is a new edit property. Make whole entity editable (once)
              newlyEditable = true;
              continue;
            }
            // Add a new non-editable property
            boolean isNullable = propertyInfo.isNullable();
            // Example: a new non-nullable "status" with default "open" is added, null rows are
            // filled with "open", and a check is queued that reports if any row still holds null
            // after the fill.
            if( isNullable || defaultValue != null )
            {
              // Add a property that is nullable or has a default value
              archivedEntityType.addPropertyInternal( propertyName, propertyInfo.getPropertyType(), isNullable, defaultValue );
              // The default is stored in converted form so that typekey defaults are written as
              // ids.
              operations.add( new UpdateNullPropertiesWithDefaultValueUpgradeOperation( entityNames, propertyName, ArchivedDocumentEntityType.convertToIdIfTypekey( defaultValue ) ) );
              if( !isNullable )
              {
                operations.add( new DoesPropertyHaveNullValueUpgradeOperation( entityNames, propertyName ) ); // Verify no properties were left null.
              }
            }
            else
            {
              // New non-nullable property has no default value: only allowed when there are no rows of this entity
              if( documentData.findAllEntityRows( entityName ).isEmpty() )
              {
                // With no rows of this type there is nothing to fill, so a non-nullable property
                // without default can be added as it is.
                archivedEntityType.addPropertyInternal( propertyName, propertyInfo.getPropertyType(), isNullable, defaultValue );
              }
              else
              {
                _errors.add( PLDisplayKeys.Java_Archive_Upgrade_Failure_NewNonNullablePropertyDoesNotHaveDefaultValue.localize( propertyName, entityName ) );
              }
            }
          }
          else
          {
            // A nullability change in either direction queues the fill; only a change to
            // non-nullable also queues the null check.
            boolean isNullable = propertyInfo.isNullable();
            if( isNullable != archivedEntityType.isPropertyNullable( propertyName ) )
            {
              // Change the is-nullable on an existing property
              archivedEntityType.changePropertyNullability( propertyName, isNullable );
              // Add an operation that will fill out any null value with the given default value.
              operations.add( new UpdateNullPropertiesWithDefaultValueUpgradeOperation( entityNames, propertyName, ArchivedDocumentEntityType.convertToIdIfTypekey( defaultValue ) ) );
              if( !isNullable )
              {
                operations.add( new DoesPropertyHaveNullValueUpgradeOperation( entityNames, propertyName ) ); // Verify no properties were left null.
              }
            }
            // Change the default value on an existing property.
            archivedEntityType.changePropertyDefaultValue( propertyName, defaultValue );
            // Every existing property gets the new default first; editable ones then feed the
            // tri-state check.
            if( EDITABLE_PROPERTIES.contains( propertyName ) )
            {
              // This is an existing editable property that is not 'new'.
              if( newlyEditable == null )
              {
                // The first existing editable property sets FALSE, so any new editable property
                // seen after it is reported.
                newlyEditable = false;
              }
              else if( Boolean.TRUE == newlyEditable )
              {
                // After reporting, the flag is set to FALSE so the entity is not made editable
                // below.
                _errors.add( "Entity " + entityName + " has some editable fields defined, but not all. Expected to either have all editable fields or none." );
                newlyEditable = false;
              }
            }
          }
        }

        // Adds all four editable properties as non-nullable with no default: the two time ones as
        // regular values and the two user ones as references. The queued operation then fills
        // every row with the time from above and the lazy super-user id.
        if( Boolean.TRUE == newlyEditable )
        {
          // Make this entity editable. Add the fields with their null default and add the operation to make it editable
          for( String editableProperty : TIME_PROPERTY_NAMES )
          {
            archivedEntityType.addPropertyInternal( editableProperty, ArchivedPropertyType.REGULAR, false, null );
          }
          for( String editableProperty : USER_PROPERTY_NAMES )
          {
            archivedEntityType.addPropertyInternal( editableProperty, ArchivedPropertyType.REFERENCE, false, null );
          }
          operations.add( new MakeEntityEditableUpgradeOperation( entityNames, now, superUserId ) );
        }

        // Change the is-in-domain.
        if( archivedEntityType.isInDomain() != entityType.isInDomain() )
        {
          // Only the domain flag is copied; no data operation depends on it.
          archivedEntityType.setInDomain( entityType.isInDomain() );
        }
      }
    }

    // Add supertype changes
    for( ArchivedDocumentEntityType entityType : nextSchema.getAllEntityTypes() )
    {
      // Every type in the target schema exists in the document schema after the first pass, so
      // archivedEntityType is expected to be non-null.
      String entityName = entityType.getEntityName();
      ArchivedDocumentEntityType archivedEntityType = documentSchema.getEntityType( entityName );
      ArchivedDocumentEntityType supertype = entityType.getSupertype();
      if( supertype != null )
      {
        String superTypeName = supertype.getEntityName();
        ArchivedDocumentEntityType archivedSupertype = archivedEntityType.getSupertype();
        if( archivedSupertype == null )
        {
          // A type that had no supertype is linked to the document schema's type of the same name.
          archivedEntityType.setSupertype( documentSchema.getEntityType( superTypeName ) );
        }
        else
        {
          String archivedSuperTypeName = archivedSupertype.getEntityName();
          if( !superTypeName.equals( archivedSuperTypeName ) )
          {
            // Retype supertype. Null out the supertypes of these entities and move them across / up.
            archivedEntityType._supertype = null;
            archivedSupertype._subtypes.remove( archivedEntityType );
            archivedEntityType.setSupertype( documentSchema.getEntityType( superTypeName ) );
          }
        }
      }
    }
  }

  /**
   * Converts a value to its storage string through the XSD built-in wrapper whose name matches the
   * Gosu type's name.
   */
  private static String toStorage( IType featureType, Object value )
  {
    final XSDNodeTypeInfo xsdNodeTypeInfo = XSDBuiltInTypeFactory.getWrapperTypeByXSDIntrinsicTypeName( featureType.getName() );
    final XSDTypeWrapper typeWrapper = xsdNodeTypeInfo.getValueInfo().getTypeWrapper();
    return (String) typeWrapper.toStorage( value );
  }

  /**
   * One action applied to each entity in the data pass, plus a description used in progress logs.
   */
  private interface UpgradeOperation
  {
    void operate( ArchivedEntityImpl entity );

    String getDescription();
  }

  /**
   * Runs entity by entity, each entity seeing every operation in list order, so the fill for a
   * property always runs before the null check queued after it for the same entity. The cost is
   * entities times operations.
   */
  private void performUpgrade( final ArchivedDocumentData documentData, List<UpgradeOperation> operations )
  {
    final Collection<ArchivedEntityImpl> entities = documentData.getEntityRowsById().values();
    final int entityCount = entities.size();
    int entityNumber = 0;
    logProgress( "* Total entity count: " + entityCount );
    for( ArchivedEntityImpl archivedEntity : entities )
    {
      entityNumber++;
      String id = archivedEntity.getId();
      String entity = archivedEntity.getEntityName();
      logProgress( "** Entity [" + entityNumber + " of " + entityCount + "]: " + entity + "-" + id );
      for( UpgradeOperation operation : operations )
      {
        operation.operate( archivedEntity );
      }
    }
  }

  /**
   * Writes the default into a named property of each non-referenced entity of the listed types
   * where that property is null; set values are left alone.
   */
  private static class UpdateNullPropertiesWithDefaultValueUpgradeOperation implements UpgradeOperation
  {
    private final Set<String> _entityNames;
    private final String _propertyName;
    private final String _defaultValue;

    public UpdateNullPropertiesWithDefaultValueUpgradeOperation( Set<String> entityNames, String propertyName, String defaultValue )
    {
      assert entityNames != null;
      assert !entityNames.isEmpty();
      assert propertyName != null;
      _entityNames = entityNames;
      _propertyName = propertyName;
      _defaultValue = defaultValue;
    }

    public void operate( ArchivedEntityImpl entity )
    {
      if( !entity.isReferencedEntity() && _entityNames.contains( entity.getEntityName() ) )
      {
        CharSequence propertyValue = entity.getProperties().get( _propertyName );
        if( propertyValue == null )
        {
          entity.updatePropertyValueInternal( _propertyName, _defaultValue );
        }
      }
    }

    @Override
    public String getDescription()
    {
      return "Update where property " + _propertyName + " on " + getEntityNamesString( _entityNames ) + " is null, with default value - " + _defaultValue;
    }
  }

  /**
   * Records whether any non-referenced entity of the listed types still has the property null.
   * Once one is found, later entities are not checked; performAutomatedUpgrade reads _hasNullValue
   * after the pass.
   */
  private static class DoesPropertyHaveNullValueUpgradeOperation implements UpgradeOperation
  {
    private final Set<String> _entityNames;
    private final String _propertyName;
    private boolean _hasNullValue;

    public DoesPropertyHaveNullValueUpgradeOperation( Set<String> entityNames, String propertyName )
    {
      assert entityNames != null;
      assert !entityNames.isEmpty();
      assert propertyName != null;
      _entityNames = entityNames;
      _propertyName = propertyName;
      _hasNullValue = false;
    }

    @Override
    public void operate( ArchivedEntityImpl entity )
    {
      if( !_hasNullValue && !entity.isReferencedEntity() && _entityNames.contains( entity.getEntityName() ) )
      {
        Object propertyValue = entity.getProperties().get( _propertyName );
        if( propertyValue == null )
        {
          _hasNullValue = true;
        }
      }
    }

    @Override
    public String getDescription()
    {
      return "Check to see if property " + _propertyName + " on " + getEntityNamesString( _entityNames ) + " has null value";
    }
  }

  /**
   * Sets both time properties to the given time and both user properties to the user id on every
   * non-referenced entity of the listed types, overwriting any values already there. The user is
   * stored as the lazy CharSequence.
   */
  private static class MakeEntityEditableUpgradeOperation implements UpgradeOperation
  {
    private final Set<String> _entityNames;
    private final String _time;
    private final CharSequence _user;

    public MakeEntityEditableUpgradeOperation( Set<String> entityNames, String time, CharSequence user )
    {
      assert entityNames != null;
      assert !entityNames.isEmpty();
      assert time != null;
      assert user != null;
      _entityNames = entityNames;
      _time = time;
      _user = user;
    }

    public void operate( ArchivedEntityImpl entity )
    {
      if( !entity.isReferencedEntity() && _entityNames.contains( entity.getEntityName() ) )
      {
        for( String timePropertyName : TIME_PROPERTY_NAMES )
        {
          entity.updatePropertyValueInternal( timePropertyName, _time );
        }
        for( String userPropertyName : USER_PROPERTY_NAMES )
        {
          entity.updatePropertyValueInternal( userPropertyName, _user );
        }
      }
    }

    @Override
    public String getDescription()
    {
      return "Upgrade the " + getEntityNamesString( _entityNames ) + " to be editable";
    }
  }

  /**
   * A single name gives "entity X"; several give "entities {X,Y}" in the set's iteration order.
   */
  private static String getEntityNamesString( Set<String> entityNames )
  {
    if( entityNames.size() == 1 )
    {
      return "entity " + entityNames.iterator().next();
    }
    return "entities {" + StringUtil.join( ",", entityNames ).toString() + "}";
  }

  /**
   * The two time and two user property names of editable entities, taken from the Editable dynamic
   * properties.
   */
  private static final String[] TIME_PROPERTY_NAMES = new String[] { Editable.CREATETIME_DYNPROP.getPropertyName().toString(), Editable.UPDATETIME_DYNPROP.getPropertyName().toString() };
  private static final String[] USER_PROPERTY_NAMES = new String[] { Editable.CREATEUSER_DYNPROP.getPropertyName().toString(), Editable.UPDATEUSER_DYNPROP.getPropertyName().toString() };
  /* visible for testing */ static final Set<String> EDITABLE_PROPERTIES;

  /**
   * Static initialisers run in source order, so both arrays above are filled before this block
   * reads them. The resulting set holds the four names and cannot be modified.
   */
  static
  {
    Set<String> editableProperties = new HashSet<String>( 4 );
    for( String timePropertyName : TIME_PROPERTY_NAMES )
    {
      editableProperties.add( timePropertyName );
    }
    for( String userPropertyName : USER_PROPERTY_NAMES )
    {
      editableProperties.add( userPropertyName );
    }
    EDITABLE_PROPERTIES = Collections.unmodifiableSet( editableProperties );
  }

  /**
   * Selects which trigger list an upgrade supplies, so one trigger-running path serves both the
   * before and after phases.
   */
  private interface GetVersionTriggersOperation
  {
    List<ArchivedDocumentUpgradeVersionTrigger> getVersionTriggers( IDatabaseUpgrade upgrade );
  }

  private static final GetVersionTriggersOperation GET_BEFORE_UPGRADE_OPERATION = new GetVersionTriggersOperation()
  {
    @Override
    public List<ArchivedDocumentUpgradeVersionTrigger> getVersionTriggers( IDatabaseUpgrade upgrade )
    {
      return upgrade.getBeforeUpgradeArchivedDocumentChanges();
    }
  };

  private static final GetVersionTriggersOperation GET_AFTER_UPGRADE_OPERATION = new GetVersionTriggersOperation()
  {
    @Override
    public List<ArchivedDocumentUpgradeVersionTrigger> getVersionTriggers( IDatabaseUpgrade upgrade )
    {
      return upgrade.getAfterUpgradeArchivedDocumentChanges();
    }
  };

  /* visible for testing */
  static ArchivedDocumentUpgrader createUpgraderForTesting( ArchivedDocumentData documentData )
  {
    // Creates the active context and leaves it set; nothing here clears it, so tests that call
    // this have to call clearActiveContext themselves.
    ArchivedDocumentUpgradeContext.createNewActiveContext( documentData );
    return new ArchivedDocumentUpgrader();
  }

}
