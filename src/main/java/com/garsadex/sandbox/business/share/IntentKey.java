/*
 * Wraps an Intent so it can serve as a hash key, with equality defined only by action, type,
 * package, component and categories, so extras and data are ignored. The hash is computed once in
 * the constructor, so an Intent changed afterwards keeps its old hash and may no longer be found
 * in a map.
 */
package com.garsadex.sandbox.business.share;

import android.content.Intent;

import java.util.Objects;

public class IntentKey {
    public final Intent intent;
    public final int hash;

    public IntentKey(Intent intent) {
        this.intent = intent;
        this.hash = this.computeHash();
    }

    private int computeHash() {
        // Each non-null field adds its own hash and a null field adds zero, so an Intent with only
        // action "A" hashes to "A".hashCode(); overflow just wraps. Equal fields give equal sums,
        // which keeps the hash consistent with matchesIntent.
        int result = 0;
        if (this.intent.getAction() != null) {
            result += this.intent.getAction().hashCode();
        }

        if (this.intent.getType() != null) {
            result += this.intent.getType().hashCode();
        }

        if (this.intent.getPackage() != null) {
            result += this.intent.getPackage().hashCode();
        }

        if (this.intent.getComponent() != null) {
            result += this.intent.getComponent().hashCode();
        }

        if (this.intent.getCategories() != null) {
            result += this.intent.getCategories().hashCode();
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IntentKey) {
            IntentKey key = (IntentKey)obj;
            // Comparison goes through matchesIntent on the other key's Intent, so a key never
            // equals a bare Intent.
            return this.matchesIntent(key.intent);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    /**
     * Objects.equals makes two null fields count as equal; a null target returns false.
     */
    public boolean matchesIntent(Intent targetIntent) {
        if (targetIntent == null) {
            return false;
        } else if (!Objects.equals(this.intent.getAction(), targetIntent.getAction())) {
            return false;
        } else if (!Objects.equals(this.intent.getType(), targetIntent.getType())) {
            return false;
        } else if (!Objects.equals(this.intent.getPackage(), targetIntent.getPackage())) {
            return false;
        } else if (!Objects.equals(this.intent.getComponent(), targetIntent.getComponent())) {
            return false;
        } else {
            return Objects.equals(this.intent.getCategories(), targetIntent.getCategories());
        }
    }
}
