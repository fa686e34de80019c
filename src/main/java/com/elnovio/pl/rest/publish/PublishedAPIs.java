/*
 * Immutable lookup of published APIs by key, giving the set of API names and the URI template for
 * an API.
 */
package com.elnovio.pl.rest.publish;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PublishedAPIs {

    private final Map<String, PublishedAPI> _publishedAPIs;

    public PublishedAPIs(Map<String, PublishedAPI> publishedAPIs) {
        // Guava copyOf snapshots the map and rejects null keys or values.
        _publishedAPIs = ImmutableMap.copyOf(publishedAPIs);
    }

    /**
     * Returns the set of published API names.
     */
    @NotNull
    public Set<String> getPublishedAPINames() {
        return _publishedAPIs.values().stream().map(PublishedAPI::getName).collect(Collectors.toSet());
    }

    /**
     * Returns the template for the specified published API.
     */
    @Nullable
    public String getTemplateForAPI(String apiName) {
        PublishedAPI publishedAPI = _publishedAPIs.get(apiName);
        // Returns null both when the key is absent and when the API has no template.
        return publishedAPI == null ? null : publishedAPI.getTemplate();
    }
}
