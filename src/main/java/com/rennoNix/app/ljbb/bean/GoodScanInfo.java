/*
 * Value type for one scanned item: sku, name, barcode, quantity and a time text. Only quantity can
 * change after construction. The class is Parcelable so items can travel in Intents and Bundles,
 * and the Parcel constructor reads the fields back in the exact order writeToParcel writes them.
 */
package com.rennoNix.app.ljbb.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scanned item of the self-checkout list; the page gets the list as JSON built from the getters.
 */
public class GoodScanInfo implements Parcelable {

    private String sku;
    private String name;
    private String barcode;
    /**
     * Boxed, so it may be null; writeValue and readValue keep that null across a Parcel.
     */
    private Integer quantity;
    /** When the item was first added, in milliseconds. */
    private String time;

    public GoodScanInfo(String sku, String name, String barcode, Integer quantity, String time) {
        this.sku = sku;
        this.name = name;
        this.barcode = barcode;
        this.quantity = quantity;
        this.time = time;
    }

    protected GoodScanInfo(Parcel in) {
        sku = in.readString();
        name = in.readString();
        barcode = in.readString();
        // The read order must match writeToParcel field for field. Changing one side alone shifts
        // every later field, so a barcode would be read into name.
        quantity = (Integer) in.readValue(Integer.class.getClassLoader());
        time = in.readString();
    }

    public static final Creator<GoodScanInfo> CREATOR = new Creator<GoodScanInfo>() {
        @Override
        public GoodScanInfo createFromParcel(Parcel in) {
            return new GoodScanInfo(in);
        }

        @Override
        public GoodScanInfo[] newArray(int size) {
            return new GoodScanInfo[size];
        }
    };

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getBarcode() {
        return barcode;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sku);
        dest.writeString(name);
        dest.writeString(barcode);
        // writeValue writes a type tag before the value, which is why the read side uses readValue
        // rather than readInt.
        dest.writeValue(quantity);
        dest.writeString(time);
    }
}
