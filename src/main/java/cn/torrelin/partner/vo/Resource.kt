package cn.torrelin.partner.vo

data class Resource<T>(val status:Status, val data: T?, val message: String?,val code:String="-1" ) {

    companion object {
        fun <T> success(data: T,msg:String,code:String): Resource<T> {
            return Resource(Status.SUCCESS, data, msg,code)
        }
        fun <T> success(data: T): Resource<T> {
            return Resource(Status.SUCCESS, data, "","200")
        }
        /**
         * This overload uses the default "-1" code, so isOk is false.
         */
        fun <T> error(msg: String,data: T?):  Resource<T> {
            return Resource(Status.ERROR, data,msg)
        }
        fun <T> error(msg: String,code: String):  Resource<T> {
            return Resource(Status.ERROR, null, msg,code)
        }
        fun <T> loading(data: T?): Resource<T> {
            return Resource(Status.LOADING,data,null,"200")
        }
    }

    /**
     * Compares code, not status, so LOADING resources also count as ok.
     */
    fun isOk():Boolean{
        return "200"==this.code
    }
}
