/*
 * Gathers string key names shared across the app as public constants; the shown code uses
 * DEVICE_TOKEN as the preference key when the refreshed push token is saved.
 */
package com.alteno.util;

public class Parameters {

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String SOCIAL_ID = "social_id";
    public static final String USER_ID = "user_id";
    /**
     * Same value as PICTURE, so both constants name one and the same "picture" entry and cannot
     * tell two fields apart.
     */
    public static final String USER_IMAGE = "picture";
    public static final String FULL_NAME = "fullname";
    /**
     * Passed with the refreshed token to SavePref.setDeviceToken by MyFirebaseInstanceIDService.
     */
    public static final String DEVICE_TOKEN = "devicetoken";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    public static final String CREATED = "created";
    public static final String TRANSACTION_ID = "txn_id";
    public static final String SUBJECT = "subject";
    public static final String TYPE = "type";
    public static final String DESCRIPTION = "description";
    public static final String DETAIL = "details";
    public static final String ACCOUNT_NAME = "account_name";
    public static final String CARD_TYPE = "card_type";
    public static final String CARD_NUMBER = "card_number";
    public static final String EXPIRE = "expire";
    public static final String CARD_EXP_DATE = "card_exp_date";
    public static final String CARD_EXPIRY_DATE_YEAR= "card_expiry_date_year";
    public static final String ANSWER = "answer";
    public static final String PAYMENT = "payment";
    /**
     * Capitalised unlike the other keys; Java string comparison is case-sensitive, so any match
     * against it needs this exact spelling.
     */
    public static final String AUTHORIZATION = "Authorization";
    public static final String DEVICE_TYPE = "devicetype";
    public static final String CATEGORIES = "categories";

    public static final String BIG_PICTURE = "big_picture";
    public static final String IMAGE = "image";
    public static final String NAME = "name";
    /**
     * Duplicates the USER_IMAGE value.
     */
    public static final String PICTURE = "picture";

    public static final String COVER_PIC = "cover_picture";
    public static final String ITEM_NAME = "item_name";

    public static final String Age_confirm = "age_confirm";

}
