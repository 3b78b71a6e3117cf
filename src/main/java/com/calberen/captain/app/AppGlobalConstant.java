/*
 * Holds app-wide settings in static fields, so any class can read or reassign them without an
 * instance. It has server endpoint URLs built from a base address, and fixed code tables for order
 * and product status, account types and cancellation reasons. It also has mutable session values
 * such as the logged-in user, token, language and selected city. The endpoint strings are
 * concatenated once, when the class is initialized. The session fields start at null or 0 and keep
 * whatever other code last assigned.
 */
package com.calberen.captain.app;

import com.calberen.captain.models.UserModel;

public class AppGlobalConstant {
    /**
     * Read from the captain.api system property when the class initializes, falling back to the
     * built-in address, so the property must be set before any member here is first touched.
     * Reassigning DOMAIN at runtime leaves the URLs below unchanged, because each was concatenated
     * from the value DOMAIN had at initialization.
     */
    public static String DOMAIN = System.getProperty("captain.api", "http://api.example/");
    /**
     * AppSharedPreferences.getImagBaseUrl returns this when no base URL has been stored.
     */
    public static String IMAGE_BASE_URL = "http://images.example/public/image/";

    /**
     * Held as a String, unlike COUNTRY_CODE below, which is an int.
     */
    public static String COUNTRY_CODE_PAKISTAN = "92";
    /**
     * Authentication type codes are strings, so comparisons need equals; == compares references.
     */
    public static String AUTH_TYPE_EMAIL = "1";
    public static String AUTH_TYPE_PHONE = "0";

    public static String LANGUAGE_CODE_ENGLISH = "en";
    public static String LANGUAGE_CODE_ARABIC = "ar";
    public static String LANGUAGE_CODE_URDU = "ur";


    /**
     * Each endpoint reads DOMAIN, which must stay declared above them because a static initializer
     * cannot refer forward to a field by its simple name.
     */
    public static String LOGIN_API_URL = DOMAIN + "api/v1/auth/login";
    public static String REGISTER_API_URL = DOMAIN + "api/v1/auth/register";
    public static String VERIFY_OTP_API_URL = DOMAIN + "api/v1/auth/verify";
    public static String RESEND_OTP_API_URL = DOMAIN + "api/v1/auth/otpResend";
    public static String EDIT_PROFILE_API_URL = DOMAIN + "api/v1/auth/editProfile";
    public static String VERIFY_PROFILE_OTP_API_URL = DOMAIN + "api/v1/auth/verifyEditOtp";
    public static String UPDATE_CONTACT_INFO_API_URL = DOMAIN + "api/v1/auth/editContactInfo";
    /**
     * URLs ending in a slash take whatever is appended as their last path segment, e.g.
     * GET_PROFILE_API_URL + "5" ends in getLoggedInUserDataApi/5.
     */
    public static String GET_PROFILE_API_URL = DOMAIN + "api/v1/auth/getLoggedInUserDataApi/";
    public static String UPLOAD_PROFILE_IMAGE_API_URL = DOMAIN + "api/v1/uploadProfileImage";
    public static String CHANGE_PASSWORD_API_URL = DOMAIN + "api/v1/auth/changePassword";
    public static String LOGOUT_API_URL = DOMAIN + "api/v1/auth/logout";
    public static String CITY_API_URL = DOMAIN + "api/v1/city";
    public static String AREA_API_URL = DOMAIN + "api/v1/area/";

    public static String CITC_REGION_API_URL = DOMAIN + "api/v1/CITC/getRegions";
    /**
     * Ends in '?', so appended text becomes the query string rather than a path segment.
     */
    public static String CITC_CITY_API_URL = DOMAIN + "api/v1/CITC/getCity?";
    public static String CITC_IDTYPE_API_URL = DOMAIN + "api/v1/CITC/getIdentityTypeID";
    public static String CITC_CARTYPE_API_URL = DOMAIN + "api/v1/CITC/getCarType";
    public static String CITC_NATIONALITY_API_URL = DOMAIN + "api/v1/CITC/getCountries";



    public static String PASSWORD_RESET_API_URL = DOMAIN + "api/v1/auth/password/reset";
    public static String PASSWORD_OTP_API_URL = DOMAIN + "api/v1/auth/password/change";
    public static String NEW_PASSWORD_API_URL = DOMAIN + "api/v1/auth/password/addNewChangePassword";
    public static String PASSWORD_OTP_RESEND_API_URL = DOMAIN + "api/v1/auth/password/reset/otpResend";

    public static String GO_ONLINE_OFFLINE_API_URL = DOMAIN + "api/v1/goOnlineOffline";
    public static String NEW_ORDERS_API_URL = DOMAIN + "api/v1/order/listNewOrders/";
    public static String CLAIM_ORDER_API_URL = DOMAIN + "api/v1/order/claimOrder";
    public static String GET_CLAIMED_ORDERS_API_URL = DOMAIN + "api/v1/order/viewClaimedOrders/";
    public static String GET_CLAIMED_ORDER_IN_DETAIL_API_URL = DOMAIN + "api/v1/order/ClaimedOrderInDetail/";
    public static String GET_CLAIMED_ORDER_ITEMS_API_URL = DOMAIN + "api/v1/order/ClaimedOrderItems/";
    public static String GET_CLAIMED_ORDER_ITEM_IN_DETAIL_API_URL = DOMAIN + "api/v1/order/productInDetail/";
    public static String START_SHOPPING_API_URL = DOMAIN + "api/v1/order/startShopping";
    public static String BARCODE_SCAN_API_URL = DOMAIN + "api/v1/order/searchForProductViaBarcode/";
    public static String SEARCH_FOR_PRODUCT_API_URL = DOMAIN + "api/v1/order/searchForProduct/";
    public static String MARK_AS_FOUND_API_URL = DOMAIN + "api/v1/order/markProductAsFound";
    public static String CHANGE_PRODUCT_STATUS_API_URL = DOMAIN + "api/v1/order/changeProductStatus";
    public static String MARK_AS_NOT_FOUND_API_URL = DOMAIN + "api/v1/order/markProductAsNotFound";
    public static String ADD_NEW_PRODUCT_API_URL = DOMAIN + "api/v1/order/AddNewProductInOrder";
    public static String SUBSTITUTE_PRODUCT_API_URL = DOMAIN + "api/v1/order/substituteProductInOrder";
    public static String CHANGE_IN_PRICE_API_URL = DOMAIN + "api/v1/order/ChangeInPriceOfProductInOrder";
    public static String UPLOAD_ORDER_RECEIPT_API_URL = DOMAIN + "api/v1/order/uploadOrderReceipt";
    public static String COMPLETE_SHOPPING_API_URL = DOMAIN + "api/v1/order/completeShopping";
    public static String ORDER_PICK_UP_API_URL = DOMAIN + "api/v1/order/OrderPickUp";
    public static String START_DELIVERY_API_URL = DOMAIN + "api/v1/order/startDelivery";
    public static String MARK_ORDER_AS_DELIVERED_API_URL = DOMAIN + "api/v1/order/markOrderAsDelivered";
    public static String UPLOAD_CUSTOMER_DOOR_API_URL = DOMAIN + "api/v1/order/customerDoorPicture";
    public static String GET_ORDER_HISTORY_API_URL = DOMAIN + "api/v1/order/viewOrderHistory/";
    public static String GET_EARNINGS_API_URL = DOMAIN + "api/v1/viewEarnings/";
    public static String UPDATE_RIDER_LOCATION_API_URL = DOMAIN + "api/v1/myLatitudeLongitude";
    public static String CANCEL_ORDER_API_URL = DOMAIN + "api/v1/order/orderCancelledUponDelivery";
    public static String GET_SHIFT_DAYS = DOMAIN + "api/v1/myShifts/";
    public static String GET_SHIFT_HOURS = DOMAIN + "api/v1/myShiftHours/";
    public static String CHANGE_HOURLY_AVAILABILITY = DOMAIN + "api/v1/myHourlyAvailabilty";
    public static String CHANGE_DAILY_AVAILABILITY = DOMAIN + "api/v1/myDayAvailabilty";
    public static String MY_STATS_API_URL = DOMAIN + "api/v1/myStats";
    public static String GET_ONGOIN_ORDERS_API_URL = DOMAIN + "api/v1/order/listOngoingOrders/";
    public static String MY_WALLET_API_URL = DOMAIN + "api/v1/myWallet";
    public static String GET_SETTINGS_API_URL = DOMAIN + "api/v1/getSettings/";
    public static String GET_MY_ORDERS_COUNT_API_URL = DOMAIN + "api/v1/order/viewOrdersCount/";
    public static String UPLOAD_METER_READING_API_URL = DOMAIN + "api/v1/meterReading";


    /**
     * Taken from the captain.search system property with a built-in default; it ends with the
     * parameter's '=', so the search text is appended directly to it.
     */
    public static String OPEN_CART_SEARCH_URL = System.getProperty("captain.search", "http://203.0.113.10:3100/search?search=");
    public static String OPEN_CART_IMAGE_BASE_URL = "http://storage.example/";
    public static String PRODUCT_DOMAIN = "";

    /**
     * Session values from here on are non-final: object fields start as null and int fields as 0,
     * so readers must handle those defaults until something assigns them.
     */
    public static String LANGUAGE;
    public static String ADMIN_EMAIL;
    public static String ADMIN_PHONE;
    public static int CITY_ID = 0;
    public static int AREA_ID = 0;
    public static String AUTH_TOKEN;

    /**
     * Account type codes 1 to 3, compared as plain ints.
     */
    public static int ACC_TYPE_RIDER = 1;
    public static int ACC_TYPE_RIDER_SHOPPER = 2;
    public static int ACC_TYPE_SHOPPER = 3;

    public static String DEFAULT_CURRENCY = "";
    public static int PASSWORD_MIN_LENGTH = 6;
    /**
     * Defaults to 0 until assigned, the same value AppSharedPreferences.getCountryCode returns
     * when nothing was stored.
     */
    public static int COUNTRY_CODE;

    /**
     * These ids share values with status codes below: 2 with STATUS_CODE_ORDER_NEW, 18 with
     * STATUS_CODE_ORDER_CLAIMED and 59 with STATUS_CODE_ORDER_HANDED_OVER.
     */
    public static int NOTIFICATION_ID_NEW_ORDER = 2;
    public static int NOTIFICATION_ID_CLAIM_ORDER = 18;
    public static int NOTIFICATION_ID_PICKED_UP = 59;
    /**
     * The logged-in user held in memory; null until assigned.
     */
    public static UserModel CURRENT_USER;

    /**
     * Starts false and holds whatever value other code last set, for the life of the process.
     */
    public static boolean timerStarted = false;

    
    /**
     * These are static final int compile-time constants, so the compiler copies their values into
     * every class that uses them; changing one means recompiling those classes too.
     */
    public static final int STATUS_CODE_PRODUCT_DEFAULT = 33;
    public static final int STATUS_CODE_PRODUCT_FOUND = 34;
    public static final int STATUS_CODE_PRODUCT_NOT_FOUND = 35;
    public static final int STATUS_CODE_ORDER_NEW = 2;
    /**
     * CLAIMED and ACCEPTED both hold 18, so a status of 18 matches either name and the two cannot
     * be told apart.
     */
    public static final int STATUS_CODE_ORDER_CLAIMED = 18;
    public static final int STATUS_CODE_ORDER_ACCEPTED = 18;
    public static final int STATUS_CODE_ORDER_CLAIMED_BY_RIDER = 31;
    public static final int STATUS_CODE_ORDER_SHOPPING_STARTED = 36;
    public static final int STATUS_CODE_ORDER_RECEIPT_UPLOADED = 38;
    public static final int STATUS_CODE_ORDER_SHOPPING_COMPLETE = 58;
    public static final int STATUS_CODE_ORDER_HANDED_OVER = 59;
    public static final int STATUS_CODE_ORDER_ON_THE_WAY = 17;
    public static final int STATUS_CODE_ORDER_DELIVERED = 37;

    /**
     * Exact lower-case text; String.equals is case-sensitive, so "Credit" would not match.
     */
    public static final String TRANSACTION_TYPE_CREDIT = "credit";
    public static final String TRANSACTION_TYPE_DEBIT = "debit";

    /**
     * Cancellation reason codes are final ints and not contiguous (39 to 43, then 45, 54, 55), so
     * they cannot be listed by looping over a numeric range.
     */
    public static final int CUSTOMER_REFUSED_DUE_TO_LATE_DELIVERY = 39;
    public static final int CUSTOMER_REFUSED_WITHOUT_ANY_REASON = 40;
    public static final int UNABLE_TO_REACH_CUSTOMER = 41;
    public static final int DELIVERY_LOCATION_IS_NOT_SECURE = 42;
    public static final int WRONG_ADDRESS_MENTIONED = 43;
    public static final int CHANGED_MY_MIND = 45;
    public static final int I_HAVE_AN_EMERGENCY_SITUATION = 54;
    public static final int ORDER_ITEMS_ARE_NOT_AVAILABLE = 55;

    /**
     * Mutable counter starting at 0; it holds whatever was last assigned during the process.
     */
    public static int MY_ORDERS_COUNT = 0;
}
