/* Stand-in for Google Analytics' HitBuilders (not served by any registry here): c_2 is the obfuscated
   ScreenViewBuilder, its a() the obfuscated build. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class c_2 {
        /* build: a screen view hit */
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
