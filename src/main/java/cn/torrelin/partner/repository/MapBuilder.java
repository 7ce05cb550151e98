/*
 * Wraps a HashMap behind a fluent put that silently skips null values and values whose trimmed
 * string form is empty.
 */
package cn.torrelin.partner.repository;

import android.text.TextUtils;

import com.biz.util.Maps;

import java.util.Map;

public class MapBuilder {

    private Map<String,Object> map;
    public MapBuilder(){
        map= Maps.newHashMap();
    }

    /**
     * Returns this for chaining; a value of "  " is dropped, while 0 or false are kept because
     * their strings are non-empty.
     */
    public  MapBuilder put(String k,Object v){
        if (v!=null&& !TextUtils.isEmpty(v.toString().trim())){
            map.put(k,v);
        }
        return this;
    }

    /**
     * Hands out the live map, so puts made later through this builder still show up in it.
     */
    public  Map<String,Object> build(){
        return  map;
    }


}
