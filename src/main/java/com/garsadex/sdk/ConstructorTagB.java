/*
 * Declares an empty public class with no members beyond the implicit default constructor.
 */
package com.garsadex.sdk;

public class ConstructorTagB {
}
