// Stand-in for the unimodules package type (npm-only, not served here).
package org.unimodules.core.interfaces;

public interface Package {
}
