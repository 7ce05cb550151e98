// Stand-in for Alibaba's UTDID (not served here): a random id made once per install and kept in SharedPreferences.
package com.ut.device;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

public class UTDevice {
    public static synchronized String getUtdid(Context context) {
        SharedPreferences p = context.getSharedPreferences("utdid", Context.MODE_PRIVATE);
        String id = p.getString("utdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString("utdid", id).apply();
        }
        return id;
    }
}
