// STAND-IN for the app store's billing service, which cannot be had here (README, "Stand-ins").
// It answers every purchase unpaid; only a test's own call to answerPaid(true) makes it answer paid.
package com.pribenia.services;

import android.util.Log;

public class Billing {
    /** The store's answer to a purchase. */
    public interface Listener {
        void purchased(int product, boolean paid);
    }

    private boolean paid;

    /** For tests: the answer that the following purchases get. */
    public void answerPaid(boolean paid) {
        this.paid = paid;
    }

    /** Asks the store for the product; the listener gets the answer. */
    public void purchase(int product, Listener listener) {
        Log.d("Billing", "purchase " + product + (paid ? " paid" : " not paid"));
        listener.purchased(product, paid);
    }
}
