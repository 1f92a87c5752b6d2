/*
 * A callback type with no arguments and no result, so a lambda or method reference can be passed
 * as an action.
 */
package com.lorlavo.w5.lib;

@FunctionalInterface
public interface BillingFunc {
    void exec();
}
