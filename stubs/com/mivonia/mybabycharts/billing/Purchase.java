/*
 * Stand-in for the in-app billing service (a billing service, not reachable here): one purchase,
 * as the store signed it.
 */
package com.mivonia.mybabycharts.billing;

public final class Purchase {
    public final String sku;
    public final String originalJson;
    public final String signature;

    public Purchase(String sku, String originalJson, String signature) {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }
}
