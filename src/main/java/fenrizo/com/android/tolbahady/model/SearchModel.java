/*
 * Holds one business location of the search results: ids, logo, address, distance, offers, coupon
 * fields, a location total, coordinates, rating and redeemed count, all kept as Strings. The
 * constructor sets every value, and getters read them back. Only rating and redeemedsCnt can be
 * changed later, through setters. Serializable works here because every field is a String.
 */
package fenrizo.com.android.tolbahady.model;

import java.io.Serializable;

/** A business row of the search results; the logo comes from the JSON key "slogo". */
public class SearchModel implements Serializable {
    private String busid;
    private String busname;
    private String locid;
    private String logo;
    private String address;
    private String city;
    private String prov;
    private String distance;
    private String offers;
    private String lastchance;
    private String hasnewdeal;
    private String icouponid;
    private String couponname;
    private String totallocations;
    private String Latitude;
    private String Longitude;
    private String rating;
    private String redeemedsCnt;

    /**
     * Eighteen String parameters, with busid first and rating and redeemedsCnt last, after
     * latitude and longitude. This order differs from the other list models, and a misordered
     * argument still compiles.
     */
    public SearchModel(String busid, String busname, String locid, String logo, String address, String city, String prov, String distance, String offers, String lastchance, String hasnewdeal, String icouponid, String couponname, String totallocations, String latitude, String longitude, String rating, String redeemedsCnt) {
        this.busid = busid;
        this.busname = busname;
        this.locid = locid;
        this.logo = logo;
        this.address = address;
        this.city = city;
        this.prov = prov;
        this.distance = distance;
        this.offers = offers;
        this.lastchance = lastchance;
        this.hasnewdeal = hasnewdeal;
        this.icouponid = icouponid;
        this.couponname = couponname;
        this.totallocations = totallocations;
        this.Latitude = latitude;
        this.Longitude = longitude;
        this.rating = rating;
        this.redeemedsCnt = redeemedsCnt;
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

    /**
     * Accepts any String, null included, with no parsing; a reader expecting a number has to
     * handle bad text itself.
     */
    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRedeemedsCnt() {
        return redeemedsCnt;
    }

    public void setRedeemedsCnt(String redeemedsCnt) {
        this.redeemedsCnt = redeemedsCnt;
    }

    /**
     * Returns the capitalised Latitude field, which the constructor fills from its lowercase
     * latitude parameter.
     */
    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }
}
