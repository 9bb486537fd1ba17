/*
 * Declares an empty public class with no members.
 */
package com.galnenia.androidPlugin;

public class DynamicFont {
}
