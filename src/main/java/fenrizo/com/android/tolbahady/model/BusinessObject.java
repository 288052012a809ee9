/*
 * Holds the details of one business location as plain strings. It is passed between screens as a
 * Serializable intent extra and is filled through one all-field constructor.
 */
package fenrizo.com.android.tolbahady.model;

import java.io.Serializable;

/** The business shown by DealList, DealView, BusinessView and ActiveDeals; also stored with Gson. */
public class BusinessObject implements Serializable {
    /**
     * Every field is a String, numeric ones included; callers parse them, as BusinessLocation does
     * for coordinates.
     */
    private String logo;
    private String locid;
    private String busid;
    private String busname;
    private String address;
    private String distance;
    private String offers;
    private String lastchance;
    private String rating;
    private String redeemedsCnt;
    private String latitude;
    private String longitude;
    private String city;
    private String prov;

    /**
     * The arguments are in field order. With fourteen Strings, the compiler cannot catch two
     * swapped arguments, so callers must keep this order.
     */
    public BusinessObject(String logo, String locid, String busid, String busname, String address, String distance, String offers, String lastchance, String rating, String redeemedsCnt, String latitude, String longitude, String city, String prov) {
        this.logo = logo;
        this.locid = locid;
        this.busid = busid;
        this.busname = busname;
        this.address = address;
        this.distance = distance;
        this.offers = offers;
        this.lastchance = lastchance;
        this.rating = rating;
        this.redeemedsCnt = redeemedsCnt;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.prov = prov;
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

    public String getRating() {
        return rating;
    }

    /**
     * rating and redeemedsCnt are the only fields that can change after construction.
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
     * A decimal string, kept unparsed; see the note on the fields.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
