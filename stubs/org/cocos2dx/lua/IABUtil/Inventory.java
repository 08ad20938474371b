/*
 * Stand-in for Google's in-app billing helper's Inventory (billing service, not served here):
 * the details of the products that a query found in the store.
 */
package org.cocos2dx.lua.IABUtil;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    void addSkuDetails(String sku, SkuDetails details) {
        mSkuMap.put(sku, details);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }
}
