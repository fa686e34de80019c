/*
 * Gosu startup hooks that make sure the platform dependencies exist around type loader creation.
 * beforeTypeLoaderCreation always runs the initialization; afterTypeLoaderCreation runs it only if
 * it has not completed on this instance, then initializes the XSD type provider. Most steps run
 * only when the matching dependency is still missing, so repeat runs keep existing ones.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.commons.entity.type2.EntityTypeFactory;
import com.elnovio.commons.entity.type2.TypelistTypeFactory;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocaleFactoryImpl;
import com.elnovio.commons.metadata.internal.properties2.MetadataPropertiesImpl;
import com.elnovio.pl.metadata.datatype2.DataTypeFactoryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.external.ExternalClassConverterImpl;
import com.elnovio.pl.system.locale.CurrentLocaleProviderImpl;
import com.elnovio.pl.system.locale.LanguagesImpl;
import com.elnovio.pl.system.logging.LoggingConfigurator;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationImpl;
import com.elnovio.pl.system.service.GWEnvironmentImpl;
import com.elnovio.pl.xml.PLXSDTypeProvider;

import gw.config.DefaultGosuInitializationHooks;

public class PLGosuInitializationHooks extends DefaultGosuInitializationHooks {
    /**
     * Set only at the end of initPlatformDependencies, so an exception partway through leaves it
     * false and the next afterTypeLoaderCreation call retries the whole sequence.
     */
    private boolean _platformDependenciesInitialized = false;

    public void afterTypeLoaderCreation() {
        super.afterTypeLoaderCreation();
        if (!_platformDependenciesInitialized) {
            initPlatformDependencies();
        }
        // Runs on every afterTypeLoaderCreation call, whether or not the dependencies were just
        // initialized.
        PLXSDTypeProvider.init();
    }

    public void beforeTypeLoaderCreation(Class typeLoaderClass) {
        super.beforeTypeLoaderCreation(typeLoaderClass);
        initPlatformDependencies();
    }

    /**
     * Runs in a fixed order: environment, system configuration, logging, locale factory, data
     * types, current locale, languages, type factories, external class converter, metadata
     * properties. Each guarded step is skipped when its dependency is already set.
     */
    private void initPlatformDependencies() {
        if (PLDependencies.getEnvironment() == null) {
            GWEnvironmentImpl.init();
        }
        if (ServerDependencies.getSystemConfiguration() == null) {
            SystemConfigurationImpl.initialize();
        }
        LoggingConfigurator logConfigurator = LoggingConfigurator.get();
        if (!logConfigurator.isConfigured()) {
            logConfigurator.configureDefault();
        }
        if (MetadataDependencies.getLocaleFactory() == null) {
            LocaleFactoryImpl.init();
        }
        if (MetadataDependencies.getDataTypeFactory() == null) {
            DataTypeFactoryImpl.init();
        }
        if (MetadataDependencies.getCurrentLocaleProvider() == null) {
            CurrentLocaleProviderImpl.init();
        }
        if (PLDependencies.getLanguages() == null) {
            LanguagesImpl.init();
        }
        // Unlike the guarded steps, these two factories are replaced with new instances on every
        // call.
        MetadataDependencies.setTypelistTypeFactory(new TypelistTypeFactory());
        MetadataDependencies.setIntrinsicTypeFactory(new EntityTypeFactory());
        if (PLDependencies.getExternalClassConverter() == null) {
            ExternalClassConverterImpl.init();
        }
        if (MetadataDependencies.getMetadataProperties() == null) {
            MetadataPropertiesImpl.init();
        }
        _platformDependenciesInitialized = true;
    }
}
