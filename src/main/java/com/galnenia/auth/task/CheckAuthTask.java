/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.galnenia.auth.task;

public class CheckAuthTask {

}
