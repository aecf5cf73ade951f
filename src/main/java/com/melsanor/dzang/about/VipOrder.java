/*
 * Gson fills the fields of this order model from the price list; Gson skips the transient fields
 * checked and amount, so they start as false and 0 after parsing and only the page sets them.
 */
package com.melsanor.dzang.about;

/**
 * A VIP order of the backend's price list (read by Gson); batch orders are bought in amounts.
 * checked and amount are the page's choice.
 */
public class VipOrder {
    private String id, type, title, price, description, orderCode;
    private int batch;
    private transient boolean checked;
    private transient int amount;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getOrderCode() {
        return orderCode;
    }

    /**
     * Only the value 1 marks a batch order; 0, a missing field or any other number reads as not
     * batch.
     */
    public boolean isBatch() {
        return batch == 1;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
