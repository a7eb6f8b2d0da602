package com.prinevia.chronicpainclient;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Stores recent search queries for the search suggestions UI.
 */
public class MySuggestionsProvider extends SearchRecentSuggestionsProvider {
    /**
     * Must match the provider authority declared in the manifest.
     */
    public final static String AUTHORITY = "com.prinevia.chronicpainclient.MySuggestionsProvider"; //your app's package name, plus the name of the class!
    public final static int MODE = DATABASE_MODE_QUERIES;

    public MySuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

}
