package com.paypal.android.sdk.payments;

/** What PaymentActivity hands back for a paid sale; only this package can build it. */
public class Confirmations {

    public static PaymentConfirmation sale(PayPalPayment payment, String paymentId) {
        return new PaymentConfirmation("live", payment,
                new ProofOfPayment("approved", paymentId, "2026-12-17T10:00:00Z", "sale", "TXN-1"));
    }
}
