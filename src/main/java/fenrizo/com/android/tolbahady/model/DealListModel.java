/*
 * Holds one deal as ten string values. The constructor sets all ten at once, and a getter and
 * setter pair exposes each one with no validation or conversion. Because the class is
 * Serializable, Java serialization carries every field along with the object.
 */
package fenrizo.com.android.tolbahady.model;

import java.io.Serializable;

public class DealListModel implements Serializable {
    private String id;
    private String title;
    private String offer;
    private String redeem;
    private String restrict;
    /**
     * The start date is stored as unparsed text, and no date checks happen here.
     */
    private String startdate;
    /**
     * These three fields are strings, not booleans, so callers compare and interpret whatever
     * values they hold.
     */
    private String active;
    private String lastchance;
    private String hasnewdeal;
    private String logo;

    /**
     * Argument order matters. Logo is the tenth and last parameter even though its accessors come
     * first below. Since all ten parameters are String, a swapped argument compiles without error
     * and silently lands in the wrong field.
     */
    public DealListModel(String id, String title, String offer, String redeem, String restrict, String startdate, String active, String lastchance, String hasnewdeal,String logo) {
        this.id = id;
        this.title = title;
        this.offer = offer;
        this.redeem = redeem;
        this.restrict = restrict;
        this.startdate = startdate;
        this.active = active;
        this.lastchance = lastchance;
        this.hasnewdeal = hasnewdeal;
        this.logo=logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getRedeem() {
        return redeem;
    }

    public void setRedeem(String redeem) {
        this.redeem = redeem;
    }

    public String getRestrict() {
        return restrict;
    }

    public void setRestrict(String restrict) {
        this.restrict = restrict;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getLastchance() {
        return lastchance;
    }

    public void setLastchance(String lastchance) {
        this.lastchance = lastchance;
    }

    public String getHasnewdeal() {
        return hasnewdeal;
    }

    public void setHasnewdeal(String hasnewdeal) {
        this.hasnewdeal = hasnewdeal;
    }
}
