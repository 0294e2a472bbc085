/*
 * Stand-in for the Places SDK's session token, com.google.android.libraries.places (no registry
 * serves it): a random id grouping the requests of one search.
 */
package com.google.android.libraries.places.api.model;

import java.util.UUID;

/**
 * Groups the autocomplete requests of one user search.
 */
public final class AutocompleteSessionToken {

    private final UUID id;

    private AutocompleteSessionToken(UUID id) {
        this.id = id;
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken(UUID.randomUUID());
    }
}
