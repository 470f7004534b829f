/*
 * Stand-in for the in-app billing service (a billing service, not reachable here): the owned
 * purchases, by product id.
 */
package com.mivonia.mybabycharts.billing;

import java.util.HashMap;
import java.util.Map;

public final class Inventory {
    public final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
}
