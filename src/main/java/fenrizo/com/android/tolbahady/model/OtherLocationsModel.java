/*
 * Holds one row for another location of a business, with ids, logo, address, distance, offers,
 * rating, redeemed count, coupon fields and coordinates, all as Strings. Unlike the other list
 * models it has no setters, so after construction every value stays as the constructor received
 * it, and the getters only read. It is Serializable, which works because every field is a String.
 */
package fenrizo.com.android.tolbahady.model;

import java.io.Serializable;

/** A business row of another location of the same business. */
public class OtherLocationsModel implements Serializable {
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
    private String rating;
    private String redeemedsCnt;
    private String icouponid;
    private String couponname;
    private String Latitude;
    private String Longitude;

    /**
     * The order starts with busid and busname before locid and logo, unlike the category and
     * favourites rows, which start with logo. Arguments copied from one of those constructors must
     * be reordered, since all seventeen are Strings and a mix-up still compiles.
     */
    public OtherLocationsModel(String busid, String busname, String locid, String logo, String address, String city, String prov, String distance, String offers, String lastchance, String hasnewdeal, String rating, String redeemedsCnt, String icouponid, String couponname, String latitude, String longitude) {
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

    public String getRedeemedsCnt() {
        return redeemedsCnt;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }
}
