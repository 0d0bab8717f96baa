/*
 * Stand-in for the Play Billing client (com.android.billingclient:billing is not served here).
 * Only the members that the app calls; it always answers that billing is unavailable (unpaid).
 */
package com.android.billingclient.api;

public class SkuDetails {
}
