package com.prisavan.bean;

/** 首页试听视频（只保存，不读取字段） */
public class TryVideo {
}
