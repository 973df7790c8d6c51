package com.prisavan.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * 推送服务类
 * 
 * 继承自极光推送的JCommonService，使用父类实现推送服务的功能。
 */
public class PushService extends JCommonService {
}
