/*
 * Single-method callback that receives any number of untyped arguments.
 */
package com.beldavel.LLActivity;

public interface ILLLibSetCallback {
    void OnCallback(Object... args);
}
