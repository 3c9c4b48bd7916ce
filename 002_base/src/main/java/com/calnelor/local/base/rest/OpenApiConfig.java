/*
 * Binds the openapi.* properties into a base URL, one client-credential login, and a map of
 * username-password logins keyed by org code, each login with its own URL. Spring Boot fills the
 * nested client object and the map through their getters, since neither has a setter.
 */
package com.calnelor.local.base.rest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Open API settings under openapi: the base URL, the client login (openapi.client.*) and the
 * normal logins per org code (openapi.normal.<orgCode>.*, "default" when no org is given).
 */
@Configuration
@ConfigurationProperties(prefix = "openapi")
public class OpenApiConfig {

    private String baseUrl;
    /**
     * Created eagerly, so getClient never returns null and binding writes into this same object
     * even when no openapi.client.* key is set.
     */
    private ClientTokenConfig client = new ClientTokenConfig();
    /**
     * Keys are the org-code path segments; for example, openapi.normal.default.username lands in
     * the entry under "default". An empty map means no normal login is configured.
     */
    private Map<String, NormalTokenConfig> normal = new HashMap<>();

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(final String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public ClientTokenConfig getClient() {
        return client;
    }

    public Map<String, NormalTokenConfig> getNormal() {
        return normal;
    }

    public static class ClientTokenConfig {
        private String clientId;
        private String secret;
        private String url;

        public String getClientId() {
            return clientId;
        }

        public void setClientId(final String clientId) {
            this.clientId = clientId;
        }

        public String getSecret() {
            return secret;
        }

        public void setSecret(final String secret) {
            this.secret = secret;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(final String url) {
            this.url = url;
        }
    }

    /**
     * A plain holder for each org code; any of its three values stays null when its property is
     * absent.
     */
    public static class NormalTokenConfig {
        private String username;
        private String password;
        private String url;

        public String getUsername() {
            return username;
        }

        public void setUsername(final String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(final String password) {
            this.password = password;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(final String url) {
            this.url = url;
        }
    }
}
