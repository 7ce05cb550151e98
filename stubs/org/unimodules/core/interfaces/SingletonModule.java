// Stand-in for the unimodules singleton-module type (npm-only, not served here).
package org.unimodules.core.interfaces;

public interface SingletonModule {
}
