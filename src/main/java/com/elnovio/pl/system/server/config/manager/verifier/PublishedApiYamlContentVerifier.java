/*
 * Checks a published-API configuration file during config verification and records file or API
 * differences through switchToCompatibleIfPossible. When the local and remote byte arrays are
 * equal nothing is recorded. Otherwise both are parsed with the same loader and schema check, and
 * each becomes a map from API name to published API. Each side's names are then looked up in the
 * other map. Only presence by name is compared, so an API present on both sides with a different
 * template, server or env adds no mismatch.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonNodeWrapper;
import com.elnovio.pl.rest.publish.PublishedAPI;
import com.elnovio.pl.rest.publish.PublishedAPIsConfigLoader;
import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.server.config.manager.verifier.config.CompressedContentVerifier;

import gw.util.Pair;
import gw.util.StreamUtil;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

@CompressedContentVerifier
public class PublishedApiYamlContentVerifier implements ConfigContentVerifier {
    @Override
    public ConfigVerificationResults processRemotelyAbsentConfig(final ConfigVerificationResults configVerificationResults,
                                                                 final Path path,
                                                                 final byte[] localConfigDigest) {

        // An added file is not rejected here; it is recorded with a fixed message and this
        // verifier as the source.
        configVerificationResults.switchToCompatibleIfPossible(new ConfigVerificationResults.FileMismatchInfo(path, "File has been added", this));
        return configVerificationResults;
    }

    @Override
    public ConfigVerificationResults processLocallyAbsentConfig(final ConfigVerificationResults configVerificationResults,
                                                                final Path path,
                                                                final byte[] localConfigDigest) {

        configVerificationResults.switchToCompatibleIfPossible(new ConfigVerificationResults.FileMismatchInfo(path, "File has been removed", this));
        return configVerificationResults;
    }

    @Override
    public ConfigVerificationResults verifyExistingConfig(final ConfigVerificationResults configVerificationResults,
                                                          final Path path,
                                                          final byte[] localConfigDigest,
                                                          final byte[] remoteConfigDigest) {
        // Equal contents skip all parsing; Arrays.equals also counts two null arrays as equal.
        if (!Arrays.equals(localConfigDigest, remoteConfigDigest)) {

            /*
             * Compare at a logical level
             */
            final Pair<JsonNodeWrapper, JsonLineNumberMap> localParseResults = new PublishedAPIsConfigLoader(StreamUtil.toString(localConfigDigest), this::isValidSchema, false).parsePublishedAPIs();
            // The map holds only entries that count as published, so unpublished APIs look absent
            // in the checks below.
            final Map<String, PublishedAPI> localMap = loadAPIs(localParseResults);

            // The remote side is parsed with the same schema check and options, so the two maps
            // are built by identical rules.
            final Pair<JsonNodeWrapper, JsonLineNumberMap> remoteParseResults = new PublishedAPIsConfigLoader(StreamUtil.toString(remoteConfigDigest), this::isValidSchema, false).parsePublishedAPIs();
            final Map<String, PublishedAPI> remoteMap = loadAPIs(remoteParseResults);

            /*
             * Compare against local APIs to see if any remote are absent
             */
            remoteMap.values().stream().forEach(remoteApi -> evaluateRemoteAPI(remoteApi, configVerificationResults, path, localMap));

            /*
             * Compare against remote APIs to see if any local are absent
             */
            localMap.keySet().forEach(localApiName -> evaluateLocalAPI(localApiName, configVerificationResults, path, remoteMap) );
        }

        // The passed-in results object is changed in place and the same instance is returned.
        return configVerificationResults;
    }

    @NotNull
    private Map<String, PublishedAPI> loadAPIs(final Pair<JsonNodeWrapper, JsonLineNumberMap> parseResults) {
        final Map<String, PublishedAPI> parsedMap = new HashMap<>();

        final JsonNodeWrapper localRootNode = parseResults.getFirst();
        // Keeps the name of each defaultTemplate entry and drops entries that have no name.
        final List<String> defaultTemplates = localRootNode.objectArrayProperty("defaultTemplate")
                .stream()
                .map(localNode -> {
                    final String localName = localNode.stringProperty("name");
                    if (localName == null) return null;
                    return localName;
                })
                .filter(arg -> arg != null)
                .collect(Collectors.toList());
        // Only the first named default is used; for entries [{}, {name:"a"}, {name:"b"}] it is
        // "a", and with none it is null.
        final String defaultTemplate = defaultTemplates.isEmpty() ? null : defaultTemplates.get(0);

        // A later API with the same name replaces an earlier one, because each entry is put into
        // the HashMap by name.
        localRootNode.objectArrayProperty("apis").forEach(apiNode -> parseAPI(apiNode, parsedMap, defaultTemplate, parseResults));
        return parsedMap;
    }

    private void parseAPI(final JsonNodeWrapper apiNode,
                          final Map parsedMap,
                          final String defaultTemplate,
                          final Pair<JsonNodeWrapper, JsonLineNumberMap> parseResults) {
        final String name = apiNode.stringProperty("name");
        // Whether the template key exists decides the choice, not its value, so an explicit
        // template key always overrides the file default.
        final String template = apiNode.getNode().has("template") ? apiNode.stringProperty("template") : defaultTemplate;
        final String server = apiNode.stringProperty("server");
        final String env = apiNode.stringProperty("env");
        final Boolean published = apiNode.booleanProperty("published");
        // Any value other than explicit false counts as published, including a missing property,
        // and such entries are stored with published TRUE. Entries marked false are left out
        // entirely.
        if (!Boolean.FALSE.equals(published)) {
            // The stored location is looked up from the line-number map by the node's path, which
            // ties each API back to its place in the file.
            parsedMap.put(name, new PublishedAPI.Builder()
                                                    .withName(name)
                                                    .withTemplate(template)
                                                    .withServer(server)
                                                    .withEnv(env)
                                                    .withPublished(Boolean.TRUE)
                                                    .withLocation(parseResults.getSecond().getLocation(apiNode.getNodePath()))
                                                    .build());
        }
    }

    private void evaluateLocalAPI(final String apiName,
                                  final ConfigVerificationResults configVerificationResults,
                                  final Path path,
                                  final Map<String, PublishedAPI> remotePublishedAPIs) {
        // A name that exists locally but not remotely is reported as a newly added API.
        if (!remotePublishedAPIs.containsKey(apiName)) {
            configVerificationResults.switchToCompatibleIfPossible(new ConfigVerificationResults.FileMismatchInfo(path, MessageFormat.format("New API added ''{0}''", apiName), this));
        }
    }

    private void evaluateRemoteAPI(final PublishedAPI remoteAPI,
                                   final ConfigVerificationResults configVerificationResults,
                                   final Path path,
                                   final Map<String, PublishedAPI> localAPIs) {
        // A remote name with no local counterpart is reported as a removed API.
        if (!localAPIs.containsKey(remoteAPI.getName())) {
            configVerificationResults.switchToCompatibleIfPossible(new ConfigVerificationResults.FileMismatchInfo(path, MessageFormat.format("Remote API removed ''{0}''", remoteAPI.getName()), this));
        }
    }

    /**
     * Accepts every schema whose name does not start with "invalid".
     */
    private boolean isValidSchema(final String template) {
        // The prefix test is case-sensitive, so a template starting with "Invalid" is accepted.
        return !template.startsWith("invalid");
    }
}
