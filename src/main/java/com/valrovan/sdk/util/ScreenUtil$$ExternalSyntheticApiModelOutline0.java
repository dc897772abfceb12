/*
 * Declares an empty final class that has no members or behavior.
 */
package com.valrovan.sdk.util;

public final class ScreenUtil$$ExternalSyntheticApiModelOutline0 {}
