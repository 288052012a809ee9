/*
 * Holds one advertisement as five plain string values. The constructor sets all five together, and
 * getter and setter pairs read or replace each one with no checks or conversion. Because the class
 * is Serializable, Java serialization writes and restores all five fields with the object.
 */
package fenrizo.com.android.tolbahady.model;

import java.io.Serializable;

 public class AdsModel implements Serializable {
    private String AdID;
    private String Title;
    private String URL;
    /**
     * Kept as raw text. Nothing here parses or checks it, so any code that compares expiry must
     * convert it first.
     */
    private String ExpirationDate;
    private String image;

     public AdsModel(String adID, String title, String url, String expirationDate, String image) {
         AdID = adID;
         Title = title;
         URL = url;
         ExpirationDate = expirationDate;
         this.image = image;
     }

     public String getAdID() {
         return AdID;
     }

     public void setAdID(String adID) {
         AdID = adID;
     }

     public String getTitle() {
         return Title;
     }

     public void setTitle(String title) {
         Title = title;
     }

     public String getURL() {
         return URL;
     }

     public void setURL(String url) {
         URL = url;
     }

     public String getExpirationDate() {
         return ExpirationDate;
     }

     public void setExpirationDate(String expirationDate) {
         ExpirationDate = expirationDate;
     }

     public String getImage() {
         return image;
     }

     public void setImage(String image) {
         this.image = image;
     }
 }
