package com.mivevan.pelvelix.api.infos;

/**
 * 版本信息
 */
public class VersionInfo {
}
