// Stand-in for Aliyun number auth's AuthRegisterViewConfig: a custom view registered on the auth page.
package com.mobile.auth.gatewayauth;

/**
 * Keeps only root id and click callback; Aliyun's builder also takes the view via setView.
 */
public class AuthRegisterViewConfig {
    private final int rootViewId;
    private final CustomInterface customInterface;

    private AuthRegisterViewConfig(Builder builder) {
        this.rootViewId = builder.rootViewId;
        this.customInterface = builder.customInterface;
    }

    public int getRootViewId() {
        return rootViewId;
    }

    public CustomInterface getCustomInterface() {
        return customInterface;
    }

    public static class Builder {
        private int rootViewId;
        private CustomInterface customInterface;

        public Builder setRootViewId(int rootViewId) {
            this.rootViewId = rootViewId;
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            this.customInterface = customInterface;
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig(this);
        }
    }
}
