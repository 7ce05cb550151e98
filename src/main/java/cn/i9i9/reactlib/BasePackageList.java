package cn.i9i9.reactlib;

import org.unimodules.core.interfaces.Package;

import java.util.Collections;
import java.util.List;

/**
 * Unimodules packages of the app: none.
 */
public class BasePackageList {
    public List<Package> getPackageList() {
        return Collections.emptyList();
    }
}
