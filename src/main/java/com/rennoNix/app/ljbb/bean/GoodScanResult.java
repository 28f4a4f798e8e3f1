/*
 * Plain holder with getters and setters for the reply to a barcode lookup. The nested Item carries
 * the same sku, name and barcode that GoodScanInfo keeps for a scanned item, and msg holds the
 * reply's text when there is no item.
 */
package com.rennoNix.app.ljbb.bean;

/**
 * The shop's reply to a barcode lookup: the item, or a msg when the barcode is unknown.
 */
public class GoodScanResult {

    private Item item;
    private String msg;

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Static nested, so an Item can be created without an enclosing GoodScanResult.
     */
    public static class Item {
        private String sku;
        private String name;
        private String barcode;

        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }
    }
}
