/*
 * Holds the app's server endpoint URLs, each built by adding a script name to one base URL that a
 * system property can replace.
 */
package com.alteno.parser;

public class AlteNoApis {

    // The setting alteno.base_url points the app at another server (a local one for runs and tests).
    public static String BASE_URL = System.getProperty("alteno.base_url", "http://api-host.example/api/");
    public static final String SIGNUP_URL = BASE_URL + "signup.php";
    public static final String LOGIN_URL = BASE_URL + "login.php";
    public static final String FORGOT_PASSWORD_URL = BASE_URL + "user_forgot_password.php";
    public static final String SOCIAL_LOGIN = BASE_URL + "social_login.php";
    public static final String LogoutUrl = BASE_URL + "user_logout.php";
    public static final String CreatePostUrl = BASE_URL + "post.php";
    public static final String GetPostUrl = BASE_URL + "get_post.php";
    public static final String AboutUsUrl = BASE_URL + "about_us.php";
    public static final String ContactUsUrl = BASE_URL + "contact_info.php";
    public static final String ContactUserUrl = BASE_URL + "contact.php";
    public static final String EditProfileUrl = BASE_URL + "edit_profile.php";
    public static final String ViewProfileUrl = BASE_URL + "view_profile.php";
    public static final String Categories = BASE_URL + "categories.php";
    public static final String Payment = BASE_URL + "payment.php";
    public static final String UserGussess = BASE_URL + "user_gussess.php";

}
