package cn.i9i9.reactlib;

import java.util.Objects;

/**
 * One JS bundle release; localPath is where it lies on the device.
 */
public class VersionEntity {
    public String name;
    public String version;
    public String md5;
    public String url;
    public String localPath;

    /**
     * Last segment of url, else the component name.
     */
    public String getFileName() {
        return url == null ? name : url.substring(url.lastIndexOf('/') + 1);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VersionEntity)) return false;
        VersionEntity v = (VersionEntity) o;
        return Objects.equals(name, v.name) && Objects.equals(version, v.version) && Objects.equals(md5, v.md5)
                && Objects.equals(url, v.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, version, md5, url);
    }
}
