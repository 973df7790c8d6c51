package com.prisavan;

/**
 * 构建配置（本构建为 com.prisavan）
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.prisavan";
}
