package com.mivevan.pelvelix.api.infos;

/**
 * 课程题库
 */
public class CourseBankInfo {
}
