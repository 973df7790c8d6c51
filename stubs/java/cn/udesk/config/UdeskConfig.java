// Stand-in for Udesk's UdeskConfig: the chat options, here the user info shown to the agent.
package cn.udesk.config;

import java.util.Map;

public class UdeskConfig {
    private final Map<String, String> defaultUserInfo;

    private UdeskConfig(Builder builder) {
        this.defaultUserInfo = builder.defaultUserInfo;
    }

    public Map<String, String> getDefaultUserInfo() {
        return defaultUserInfo;
    }

    public static class Builder {
        private Map<String, String> defaultUserInfo;

        public Builder setdefaultUserInfo(Map<String, String> defaultUserInfo) {
            this.defaultUserInfo = defaultUserInfo;
            return this;
        }

        public UdeskConfig build() {
            return new UdeskConfig(this);
        }
    }
}
