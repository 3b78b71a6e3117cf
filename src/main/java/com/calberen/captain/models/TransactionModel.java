package com.calberen.captain.models;

/**
 * One wallet transaction; the currency is set from the reply's data.currency.
 */
public class TransactionModel {
    private String description;
    private String transaction_type;
    private String amount;
    private String currency;

    public String getDescription() {
        return description;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
