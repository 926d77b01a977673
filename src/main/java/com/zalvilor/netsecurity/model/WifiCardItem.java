/*
 * Holds one mutable int card type for a Wi-Fi card; the constructor always replaces the -1
 * default.
 */
package com.zalvilor.netsecurity.model;

public class WifiCardItem {
    private int cardType = -1;

    public WifiCardItem(int cardType) {
        setCardType(cardType);
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
}
