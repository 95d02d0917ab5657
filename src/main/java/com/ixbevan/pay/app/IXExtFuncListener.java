/*
 * An interface with no methods, so any class can implement it without adding code.
 */
package com.ixbevan.pay.app;

public interface IXExtFuncListener {
}
