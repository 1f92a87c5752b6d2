/*
 * A no-argument callback type; Params holds one in globalApplyFunc, which is null by default.
 */
package com.lorlavo.w5.lib;

@FunctionalInterface
public interface ParamsApplyFunc {
    void exec();
}
