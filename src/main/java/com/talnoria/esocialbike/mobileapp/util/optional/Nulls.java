package com.talnoria.esocialbike.mobileapp.util.optional;

import app.util.AppHelpers;

/**
 * This is an utility class to handle tricky operations with nulls
 */
public class Nulls {
    private Nulls(){}

    public static <T> boolean equals(T first, T second) {
        // Two nulls are equal, null and non-null are not, otherwise first.equals(second) decides.
        return (first == null) ? (second == null) : first.equals(second);
    }

    /**
     * Validates that the given value is not null when added in a bean.
     * <p>
     * <b>EXAMPLE</b><br>
     * <code>
     * private SomeClass someProperty;
     * void setSomeProperty(someClass someProperty){<br>
     * &nbsp; &nbsp;this.someProperty = Nulls.validate(someProperty, "someProperty")
     * };
     * </code>
     *
     * @param value the value to be validated
     * @param <T>   the value's type
     * @return the given non-null value
     */
    public static <T> T validate(T value) throws IllegalArgumentException {
        // No name is passed, so the message is the generic "The value is null".
        return validate(value,null);
    }

    /**
     * Validates that the given value is not null when added in a bean.
     *
     * @param value    the value to be validated
     * @param argumentName the name of the argument in error messages
     * @param <T>          the value's type
     * @return the given non-null value
     */
    public static <T> T validate(T value, String argumentName) throws IllegalArgumentException {
        if (value == null) {
            // A named argument has its name passed to AppHelpers.concatThree between the quote and
            // the "' is null" parts.
            throw new IllegalArgumentException((argumentName == null) ? "The value is null" : AppHelpers.concatThree("'",argumentName,"' is null"));
        }

        return value;
    }

    /**
     * Complements the given value with another value when the first is null.
     *
     * @param value      the value to be complemented if and only if is null
     * @param complement the complement of the value
     * @param <T>        the value's type
     * @return the value if it is non-null, otherwise the complement
     */
    @SuppressWarnings("unused")
    public static <T> T complement(T value, T complement) {
        // Only null is replaced; empty strings or zero are returned as they are.
        return value == null ? complement : value;
    }
}
