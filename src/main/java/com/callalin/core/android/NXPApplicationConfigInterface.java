/*
 * Declares how the SDK asks for a server's base address by kind. ServerURL only wraps the address
 * string and never changes after it is built.
 */
package com.callalin.core.android;

/**
 * The application's SDK settings.
 */
public interface NXPApplicationConfigInterface {

    enum ServerType {
        Bolt
    }

    ServerURL getServerURL(ServerType serverType);

    /**
     * A server's base address, without a request path.
     */
    final class ServerURL {
        private final String url;

        public ServerURL(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
