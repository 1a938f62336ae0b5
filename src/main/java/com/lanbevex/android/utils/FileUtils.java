/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanbevex.android.utils;

public class FileUtils {
}
