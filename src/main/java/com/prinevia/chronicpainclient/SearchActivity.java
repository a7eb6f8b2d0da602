/*
 * A screen that inherits all of MainActivity's behaviour unchanged.
 */
package com.prinevia.chronicpainclient;

public class SearchActivity extends MainActivity {
}
