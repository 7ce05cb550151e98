package cn.torrelin.partner.repository;

import android.text.TextUtils;

import com.biz.util.Maps;

import java.util.Map;

public class MapBuilder<K,V> {

    private Map<K,V> map;
    public MapBuilder(){
        map= Maps.newHashMap();
    }

    /**
     * Null values and values that are blank after trimming are dropped, so they never overwrite an
     * existing key.
     */
    public  MapBuilder<K,V> put(K k,V v){
        if (v!=null&& !TextUtils.isEmpty(v.toString().trim())){
            map.put(k,v);
        }
        return this;
    }

    public  Map<K,V> build(){
        return  map;
    }


}
