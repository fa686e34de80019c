package com.elnovio.pl.rest.publish;

import com.elnovio.pl.system.server.config.manager.EnvSpecific;

import gw.api.json.JsonLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a set of Rest APIs to publish on a single endpoint.
 * Specifies the name of the endpoint and the URI template of the APIs to be exposed on that endpoint.
 */
public class PublishedAPI implements EnvSpecific {
    private final String _name;
    private final String _template;
    /**
     * Set only when the entry is environment specific, otherwise null.
     */
    private final String _server;
    private final String _env;
    /**
     * Boxed so that null can mean the flag was not given, as distinct from false.
     */
    private final Boolean _published;
    private final JsonLocation _location;

    /**
     * Only name and location are required. Template, published, server and env may all be null.
     */
    public PublishedAPI(@NotNull String name, @Nullable String template, @Nullable Boolean published, @Nullable String server, @Nullable String env, @NotNull JsonLocation location) {
        _name = name;
        _template = template;
        _published = published;

        _server = server;
        _env = env;
        _location = location;
    }

    @NotNull
    public String getName() {
        return _name;
    }

    /**
     * Returns the URI template of the APIs that should be exposed on this endpoint.
     *
     * returns api template
     */
    @Nullable
    public String getTemplate() {
        return _template;
    }

    /**
     * @return the server identifier if the model is environment specific
     */
    @Override
    @Nullable
    public String getServer() {
        return _server;
    }

    /**
     * @return the Env identifier if the model is environment specific
     */
    @Override
    @Nullable
    public String getEnv() {
        return _env;
    }

    /**
     * Indicates if this endpoint should be published
     */
    @Nullable
    public Boolean getPublished() {
        return _published;
    }

    /**
     * Returns the location of the API in the source file
     */
    public JsonLocation getLocation() {
        return _location;
    }

    /**
     * Builder for {@link PublishedAPI}
     */
    public static class Builder {

        private String _name;
        private String _template;
        private String _server;
        private String _env;
        private Boolean _published;
        private JsonLocation _location;

        public Builder withName(String name) {
            _name = name;
            return this;
        }

        public Builder withTemplate(String template) {
            _template = template;
            return this;
        }

        public Builder withServer(String server) {
            _server = server;
            return this;
        }

        public Builder withEnv(String env) {
            _env = env;
            return this;
        }

        public Builder withPublished(Boolean published) {
            _published = published;
            return this;
        }

        public Builder withLocation(JsonLocation location) {
            _location = location;
            return this;
        }

        public PublishedAPI build() {
            // The constructor takes published before server and env, unlike the order of the
            // builder's fields.
            return new PublishedAPI(_name, _template, _published, _server, _env, _location);
        }

    }

}
