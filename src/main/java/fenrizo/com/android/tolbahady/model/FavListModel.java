/*
 * Holds one business location of the favourites list, with the same kind of String fields as the
 * category rows but no location total. Its coordinates are held in the capitalised Latitude and
 * Longitude fields. Values are set once through the constructor and read back through getters;
 * only rating and redeemedsCnt have setters. Every field is a String, numeric-looking ones such as
 * distance, rating and coordinates included, so any parsing is left to the reader.
 */
package fenrizo.com.android.tolbahady.model;

import java.io.Serializable;

/** A business row of the favourites list. */
public class FavListModel implements Serializable {
    private String logo;
    private String locid;
    private String busid;
    private String busname;
    private String address;
    private String city;
    private String prov;
    private String distance;
    private String offers;
    private String lastchance;
    private String hasnewdeal;
    private String rating;
    private String redeemedsCnt;
    private String icouponid;
    private String couponname;
    private String Latitude;
    private String Longitude;

    /**
     * The seventeen String parameters go in this order, with latitude and longitude last after
     * couponname. A swapped pair compiles without complaint.
     */
    public FavListModel(String logo, String locid, String busid, String busname, String address, String city, String prov, String distance, String offers, String lastchance, String hasnewdeal, String rating, String redeemedsCnt, String icouponid, String couponname, String latitude, String longitude) {
        this.logo = logo;
        this.locid = locid;
        this.busid = busid;
        this.busname = busname;
        this.address = address;
        this.city = city;
        this.prov = prov;
        this.distance = distance;
        this.offers = offers;
        this.lastchance = lastchance;
        this.hasnewdeal = hasnewdeal;
        this.rating = rating;
        this.redeemedsCnt = redeemedsCnt;
        this.icouponid = icouponid;
        this.couponname = couponname;
        this.Latitude = latitude;
        this.Longitude = longitude;
    }

    public String getLogo() {
        return logo;
    }

    public String getLocid() {
        return locid;
    }

    public String getBusid() {
        return busid;
    }

    public String getBusname() {
        return busname;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getProv() {
        return prov;
    }

    public String getDistance() {
        return distance;
    }

    public String getOffers() {
        return offers;
    }

    public String getLastchance() {
        return lastchance;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRedeemedsCnt() {
        return redeemedsCnt;
    }

    /**
     * Stores the new count text unchecked; null or non-numeric text is kept as is.
     */
    public void setRedeemedsCnt(String redeemedsCnt) {
        this.redeemedsCnt = redeemedsCnt;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }
}
