/*
 * Holds one business location shown in the home tab lists, adding newestoffer and hits to the
 * usual ids, address, distance, offers, rating, redeemed count and coordinates. Everything is a
 * String set once by the constructor and read back by getters, except rating and redeemedsCnt,
 * which setters can replace. Implementing Serializable lets the object be serialized whole, since
 * all its fields are Strings.
 */
package fenrizo.com.android.tolbahady.model;

import java.io.Serializable;

/** A business row of the home tab lists (Featured, Nearest, Newest, Top Deals). */
public class FeaturedList implements Serializable {
    private String logo;
    private String locid;
    private String busid;
    private String busname;
    private String address;
    private String city;
    private String prov;
    private String distance;
    private String offers;
    private String newestoffer;
    private String hits;
    private String lastchance;
    private String rating;
    private String redeemedsCnt;
    private String latitude;
    private String longitude;

    /**
     * Sixteen String parameters in a fixed order, where newestoffer and hits sit between offers
     * and lastchance. Since all share one type, the compiler cannot catch an argument given in the
     * wrong slot.
     */
    public FeaturedList(String logo, String locid, String busid, String busname, String address, String city, String prov, String distance, String offers, String newestoffer, String hits, String lastchance, String rating, String redeemedsCnt, String latitude, String longitude) {
        this.logo = logo;
        this.locid = locid;
        this.busid = busid;
        this.busname = busname;
        this.address = address;
        this.city = city;
        this.prov = prov;
        this.distance = distance;
        this.offers = offers;
        this.newestoffer = newestoffer;
        this.hits = hits;
        this.lastchance = lastchance;
        this.rating = rating;
        this.redeemedsCnt = redeemedsCnt;
        this.latitude = latitude;
        this.longitude = longitude;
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
     * Overwrites the redeemed count with the given text; nothing checks that it is a number.
     */
    public void setRedeemedsCnt(String redeemedsCnt) {
        this.redeemedsCnt = redeemedsCnt;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
