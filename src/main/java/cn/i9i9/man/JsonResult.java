package cn.i9i9.man;

/**
 * Reply envelope of the analytics service; code "200" is success.
 */
class JsonResult<T> {
    public String code;
    public String msg;
    public T data;

    public boolean isOk() {
        return "200".equals(code);
    }
}
