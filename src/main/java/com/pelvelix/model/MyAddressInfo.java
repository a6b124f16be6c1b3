/*
 * Carries one delivery address between screens as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel handle the same nine fields in one fixed order, and a parcel carries no
 * field names, so a field added or moved in one method must be changed in the other too, or every
 * later field is read from the wrong position.
 */
package com.pelvelix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address handed between the address screens; def is 1 for the default address.
 */
public class MyAddressInfo implements Parcelable {

    private long id;
    /**
     * A boxed Long that may be null, which is why it goes through writeValue and readValue instead
     * of writeLong.
     */
    private Long uid;
    private String consignee;
    private String phoneNumber;
    private String tel;
    private String district;
    private String address;
    private String postCode;
    private int def;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public int getDef() {
        return def;
    }

    public void setDef(int def) {
        this.def = def;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // writeValue stores a type tag with the value, so a null uid is read back as null.
        dest.writeValue(this.uid);
        dest.writeString(this.consignee);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.tel);
        dest.writeString(this.district);
        dest.writeString(this.address);
        dest.writeString(this.postCode);
        dest.writeInt(this.def);
    }

    public static final Creator<MyAddressInfo> CREATOR = new Creator<MyAddressInfo>() {
        @Override
        public MyAddressInfo createFromParcel(Parcel source) {
            // Rebuilds the object through its setters, reading in exactly the order writeToParcel
            // wrote.
            MyAddressInfo info = new MyAddressInfo();
            info.setId(source.readLong());
            // readValue needs a class loader to resolve the tagged type; Long's loader is enough
            // for a boxed long.
            info.setUid((Long) source.readValue(Long.class.getClassLoader()));
            info.setConsignee(source.readString());
            info.setPhoneNumber(source.readString());
            info.setTel(source.readString());
            info.setDistrict(source.readString());
            info.setAddress(source.readString());
            info.setPostCode(source.readString());
            info.setDef(source.readInt());
            return info;
        }

        @Override
        public MyAddressInfo[] newArray(int size) {
            // Part of the Parcelable contract for arrays; every element starts as null.
            return new MyAddressInfo[size];
        }
    };
}
