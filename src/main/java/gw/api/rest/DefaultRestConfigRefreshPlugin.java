package gw.api.rest;

import com.google.common.collect.Lists;
import com.elnovio.pl.rest.docs.ApiDocsCache;
import com.elnovio.pl.rest.publish.PublishedAPIsConfigCache;
import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.Collection;

/**
 * The default config refresh plugin used by the REST API
 */
public class DefaultRestConfigRefreshPlugin implements IRestConfigRefreshPlugin {

    @Override
    public Collection<String> getFileExtensionsToWatch() {
        // Adding a config file type here without also resetting its cache in resetCaches() would
        // leave stale data after that file changes.
        return Lists.newArrayList("published-apis.yaml", ".schema.json", ".mapping.json", ".gql", ".swagger.yaml", ".updater.json", ".apiconfig.yaml");
    }

    @Override
    public void resetCaches() {
        //File/Directory change detected; clear any cache(s)
        PLDependencies.getJsonSchemaCache().reset();
        PLDependencies.getJsonMappingCache().reset();

        PLDependencies.getFilterSchemaCache().reset();

        //Reset swagger schema cache
        PLDependencies.getSwaggerSchemaCache().reset();

        //Reset API docs cache
        ApiDocsCache.clearCaches();

        //Reset published APIs config cache
        PublishedAPIsConfigCache.clear();
    }

    /**
     * Nothing is preloaded by default.
     */
    @Override
    public void preloadConfig() {
    }
}
