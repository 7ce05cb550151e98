package cn.i9i9.reactlib;

/**
 * Reply envelope of the bundle update service; code "200" is success.
 */
public class JsonResult<T> {
    public String code;
    public String msg;
    public T data;

    public boolean isOk() {
        return "200".equals(code);
    }
}
