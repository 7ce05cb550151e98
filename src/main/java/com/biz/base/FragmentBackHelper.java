package com.biz.base;

/**
 * Gets the back press before the activity does; returning true consumes it.
 */
public interface FragmentBackHelper {
    boolean onBackPressed();
}
