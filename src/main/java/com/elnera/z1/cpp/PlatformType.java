/*
 * Integer platform codes compared against nPlatformType; PlatformManager tests only 1, 5, 6 and 7.
 */
package com.elnera.z1.cpp;

public interface PlatformType {
	public static final int PLATFORM_ELNERA = 1;
	public static final int PLATFORM_TB = 2;
	public static final int PLATFORM_PP = 3;
	public static final int PLATFORM_BAIDU = 4;
	public static final int PLATFORM_WEIXIN = 5;
	public static final int PLATFORM_UC = 6;
	public static final int PLATFORM_QIHOO = 7;
	public static final int PLATFORM_TENCENT = 9;
}
