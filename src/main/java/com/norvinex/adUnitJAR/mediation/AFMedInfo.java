package com.norvinex.adUnitJAR.mediation;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The AFMedInfo class defines information to be forwarded to ad networks. Most 
 * ad networks like when an ad query provides some details about the user (gender,
 * age, location, etc.) as these details are often used to target ads better. 
 * <p>You can fill as many fields as you wish, the adapters will just forward the 
 * data they know how to forward. If an ad network supports other targetting details 
 * that are not provided by default in this class, you can use the customMap to send 
 * them to it.</p><p>Once established, you instantiate an AFMedInfo object and pass
 * it to an interstitial placement using the setInformation method:</p> 
 * <pre><code>
 * interstitial.setInformation(yourAFMedInfoObject);
 * </code></pre>
 * @see AFMedInterstitial#setInformation(AFMedInfo)
 */
public class AFMedInfo {
    
    /**
     * The AFMedInfoGender enum defines gender details.
     */
    public enum AFMedInfoGender {
        /** Gender is unknown. */
        AFMedInfoGenderNone,
        /** The user is male. */
        AFMedInfoGenderMale,
        /** The user is female. */
        AFMedInfoGenderFemale
    }
    
    /**
     * The AFMedInfoLocation class defines user location details.
     */
    public static class AFMedInfoLocation {
        private double m_longitude;
        private double m_latitude;
        
        /**See {@link #setLongitude(double)}*/
        public double getLongitude() { return m_longitude; }
        /**
         * Sets the longitude to be forwarded to the ad network. Set it to 0 
         * if unknown.
         * @see #getLongitude()
         */
        public AFMedInfoLocation setLongitude(double longitude) { m_longitude = longitude; return this; }
        /**See {@link #setLatitude(double)}*/
        public double getLatitude() { return m_latitude; }
        /**
         * Sets the latitude to be forwarded to the ad network. Set it to 0
         * if unknown.
         * @see #getLatitude()
         */
        public AFMedInfoLocation setLatitude(double latitude) { m_latitude = latitude; return this; }
    }

    
    /**See {@link #setLocation(AFMedInfoLocation)}*/
    public AFMedInfoLocation getLocation() { return m_location; }
    /**
     * Sets the location details to be forwarded to the ad network. These 
     * details are used for geo-targeting purposes.
     * @see #getLocation()
     */
    public AFMedInfo setLocation(AFMedInfoLocation location) { m_location = location; return this; }

    /**See {@link #setBirthDate(Date)}*/
    public Date getBirthDate() { return m_birthDate; }
    /**
     * Sets the date of birth to be forwarded to the ad network. It stays null
     * if unknown.
     * @see #getBirthDate()
     */
    public AFMedInfo setBirthDate(Date birthDate) { m_birthDate = birthDate; return this; }
    
    /**See {@link #setGender(AFMedInfoGender)}*/
    public AFMedInfoGender getGender() { return m_gender; }
    /**
     * Sets the gender details to be forwarded to the ad network.
     * @see #getGender()
     */
    public AFMedInfo setGender(AFMedInfoGender gender) { m_gender = gender; return this; }

    /**See {@link #setCustomMap(Map)}*/
    public Map<String,String> getCustomMap() { return m_customMap; }
    /**
     * Sets the custom details to be forwarded to the ad network. This 
     * can be used to send other details that are not handled by this class,
     * but are required by an ad network.
     * @see #getCustomMap()
     */
    public AFMedInfo setCustomMap(Map<String,String> customMap) { m_customMap = customMap; return this; }
    
    /** Location details. @see #setLocation(AFMedInfoLocation) */ 
    private AFMedInfoLocation m_location;
    /** Birth date. @see #setBirthDate(Date) */ 
    private Date m_birthDate;
    /** Gender. @see #setGender(AFMedInfoGender) */ 
    private AFMedInfoGender m_gender;
    /** Custom related data. @see #setCustomMap(Map) */ 
    private Map<String,String> m_customMap;


    /**
     * Every field but the birth date gets a non-null default, so an adapter can read those getters
     * without a null check unless a setter was given null.
     */
    public AFMedInfo() {
        // Both coordinates start at 0, which the setters define as unknown, so a location object
        // is always present even if the caller never sets one.
        m_location = new AFMedInfoLocation().setLongitude(0).setLatitude(0);
        // An unset birth date stays null, so adapters can tell it was never given.
        m_birthDate = null;
        // An unset gender is forwarded as AFMedInfoGenderNone.
        m_gender = AFMedInfoGender.AFMedInfoGenderNone;
        // Starts as an empty mutable HashMap, so callers can put entries straight into
        // getCustomMap() without calling setCustomMap.
        m_customMap = new HashMap<String, String>();
    }
    
}
