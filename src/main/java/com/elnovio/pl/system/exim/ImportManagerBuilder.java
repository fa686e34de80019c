package com.elnovio.pl.system.exim;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.system.PLConfigParameters;
import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;

import java.util.function.BiFunction;

/**
 * A very thin shim around constructing different forms of {@link ImportManager}.
 * In the majority of use cases this builder will simply produce a {@code ImportManager} instance.
 * In the following cases however it will return a subclass:
 * <h1>ConfigurationService:</h1>
 * <ul>
 * <li>{@link #configServiceSourced} where value is {@code true}, specialized {@code ImportManager} instances for config service
 * will be returned.</li>
 * </ul>
 * <p>
 * The builder accepts both the {@code bundle} and {@code finder} required to setup a {@code ImportManager}
 * which indicates how we will read in entities and their relationships. In addition, the {@code maxErrors} determines
 * how many errors are logged.
 * </p>
 * <b>Example usage:</b>
 * <pre>
 * ImportManager manager = new ImportManagerBuilder()
 *     .configServiceSourced(true)
 *     .bundle(b)
 *     .finder(finder)
 *     .build();
 * </pre>
 * Check code in {@link ImportManagerBuilder#build} for how this concerns config service.
 *
 */

public class ImportManagerBuilder {
    /**
     * Static, so a test supplier affects every builder until it is reset.
     */
    private static BiFunction<EntityBundleImpl, PublicIdFinder, ImportManager> testSupplier = null;
    private EntityBundleImpl bundle;
    private PublicIdFinder finder = new PublicIdFinderImpl();
    private int maxErrors = EximLog.DEFAULT_MAX_ERRORS;
    private boolean restricted = true;
    private boolean configServiceSourced = false;


    public ImportManager build() {
        // The test supplier bypasses every check, including the bundle requirement, and ignores
        // maxErrors.
        if (testSupplier != null) {
            return testSupplier.apply(bundle, finder);
        }

        Preconditions.checkNotNull(bundle, "Bundle must be set");

        // Read once per build and used by both branches.
        Boolean externalConfigFeature = PLConfigParameters.ConfigurationServiceEnabled.getValue();

        if (configServiceSourced) {
            // Only when the Configuration Service is enabled should the Config specific ImportManager become constructable
            Preconditions.checkState(externalConfigFeature, "ConfigurationServiceEnabled must be turned on.");
            // This branch never gets the restricting predicate.
            return new ConfigServiceImportManager(bundle, finder, maxErrors);
        }

        // Only when the User has the Configuration Service enabled and restricted they may not import these types.
        ImportManager manager = new ImportManager(bundle, finder, maxErrors);
        // Restriction only applies when the feature is on. With it off, every type passes the
        // predicate check.
        if (restricted && externalConfigFeature) {
            // A new manager starts with no predicate. This guards against silently replacing one.
            Preconditions.checkState(manager.getEntityTypePredicate() == null);
            manager.setEntityTypePredicate((t) -> {
                // types supported by the config service are rejected
                return !PLDependencies.getConfigService().isEntitySupportedByConfigService(t);
            });
        }
        return manager;
    }

    /**
     * Specify the {@code bundle} we're performing the {@code import} with
     * @param bundle A simple @{link EntityBundleImpl}
     * @return A @{link ImportManagerBuilder}
     */
    public ImportManagerBuilder bundle(EntityBundleImpl bundle) {
        this.bundle = bundle;
        return this;
    }

    /**
     * Specify a custom publicId finder
     * @param finder A publicId @{link PublicIdFinderImpl}
     * @return A @{link ImportManagerBuilder}
     */
    public ImportManagerBuilder finder(PublicIdFinder finder) {
        this.finder = finder;
        return this;
    }

    /**
     * Specify the maximum number of {@code errors} we will allow
     * @param maxErrors Maximum of errors
     * @return A @{link ImportManagerBuilder}
     */
    public ImportManagerBuilder maxErrors(int maxErrors) {
        // Passed to EximLog. Messages beyond this count are dropped.
        this.maxErrors = maxErrors;
        return this;
    }

    /**
     * When {@code restricted} is (default)true and {@link PLConfigParameters#ConfigurationServiceEnabled} then
     * the ImportManager should not be able to import Config Service entities.
     * @param restricted Whether or not restrictions place on what type of entities may be imported
     * @return A @{link ImportManagerBuilder}
     */
    @Deprecated
    public ImportManagerBuilder restricted(boolean restricted) {
        this.restricted = restricted;
        return this;
    }

    /**
     * @param value boolean indicating whether to configure as configService sourced importer
     * @return A @{link ImportManagerBuilder}
     */
    public ImportManagerBuilder configServiceSourced(boolean value) {
        configServiceSourced = value;
        return this;
    }


    /**
     * Test injection
     */

    @VisibleForTesting
    static void setBuilderForTest(BiFunction<EntityBundleImpl, PublicIdFinder, ImportManager> supplier) {
        testSupplier = supplier;
    }

    /**
     * Resolves the IEntityTypeInternal object from a fully qualified entity type name
     * @param name Fully qualified entity type name
     */
    private static IEntityTypeInternal getEntityType(final String name) {
        // Same lookup as ImportManager's type resolution, without its validity checks or logging.
        return InternalMethods.asIEntityTypeInternal((IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(name)));
    }
}
