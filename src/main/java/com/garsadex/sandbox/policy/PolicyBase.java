/*
 * Declares an empty class with no fields or methods, so as shown it carries no state or behavior.
 */
package com.garsadex.sandbox.policy;

public class PolicyBase {
}
