/* Stand-in for the VK SDK's method call: the API method's name and version. */
package com.vk.api.sdk;

/**
 * Holds only the method's name and version; VK's own call also carries the method's arguments.
 */
public class VKMethodCall {
    private final String method;
    private final String version;

    private VKMethodCall(Builder builder) {
        this.method = builder.method;
        this.version = builder.version;
    }

    public String getMethod() {
        return method;
    }

    public String getVersion() {
        return version;
    }

    public static class Builder {
        private String method;
        private String version;

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public VKMethodCall build() {
            return new VKMethodCall(this);
        }
    }
}
