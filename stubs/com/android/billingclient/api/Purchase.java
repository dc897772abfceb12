// Stands in for Google Play Billing's Purchase: one completed purchase of the stand-in store.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static final class AccountIdentifiers {
        private final String mAccountId;
        private final String mProfileId;

        AccountIdentifiers(String accountId, String profileId) {
            mAccountId = accountId;
            mProfileId = profileId;
        }

        public String getObfuscatedAccountId() {
            return mAccountId;
        }

        public String getObfuscatedProfileId() {
            return mProfileId;
        }
    }

    private final String mProductId;
    private final String mToken;
    private final AccountIdentifiers mIds;

    Purchase(String productId, String token, String accountId, String profileId) {
        mProductId = productId;
        mToken = token;
        mIds = new AccountIdentifiers(accountId, profileId);
    }

    /**
     * Always PURCHASED here. The library reads the state from the purchase data and can also
     * report PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(mProductId);
    }

    public String getPurchaseToken() {
        return mToken;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return mIds;
    }
}
