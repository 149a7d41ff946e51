/*
 * Holds one pending purchase parsed from a "transactionId productId" line, the format GoogleIAP
 * queues, and can rebuild that line.
 */
package com.nordanix.blammo;

class IAPSingleItem {

    private static final int COUNT = 2;

    private static final int TRANS_ID = 0;
    private static final int PRODUCT_ID = 1;

    private String productId = null;
    private String transactionId = null;

    /**
     * Example: "42 pack.gems" gives transaction "42" and product "pack.gems"; a line that doesn't
     * split into exactly two fields leaves both null.
     */
    public IAPSingleItem(String line) {
        String[] temp = line.split(" ");
        if (temp.length == COUNT) {
            transactionId = temp[TRANS_ID];
            productId = temp[PRODUCT_ID];
        }
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Needs a non-null productId; "pack.gems" yields "pack.GEMS".
     */
    public String getProductIdUppercase() {
        //capitalize last element value
        String[] temp = productId.split("\\.");
        temp[temp.length - 1] = temp[temp.length - 1].toUpperCase();
        String returnString = temp[0];

        for (int i = 1 ; i < temp.length; i++) {
            returnString = returnString + "." + temp[i];
        }
        return returnString;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String toString() {
        return (transactionId + " " + productId);
    }
}
