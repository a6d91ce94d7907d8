/*
 * Collects the fixed strings and numbers the app shares: Parse server connection settings, a
 * channel name, an hour count, and the class and field names used as keys on stored objects. Every
 * member is a public static final constant, so there is no state and no call order, and changing a
 * value changes the key for every reader.
 */
package com.miberix.utils;

public class AppConfig {
    public static final String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
    public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
    /**
     * The value points at port 1337 on the local host and ends with a slash after the parse path.
     */
    public static final String PARSE_SERVER_URL = "http://localhost:1337/parse/";
    public static final String PARSE_CHANNEL = "Miberix";

    /**
     * Counted in hours, so 48 is two days.
     */
    public static final int PAST_HOURS = 48;

    public static final String TABLE_CATEGORY = "Category";
    public static final String TABLE_MIBERIX = "Miberix";
    public static final String TABLE_FOLLOW = "Follow";
    public static final String TABLE_USER = "User";
    public static final String INSTALLATION_KEY = "InstallationKey";
    /**
     * Holds the same string as TABLE_CATEGORY but is a separate constant, so changing one leaves
     * the other as it is.
     */
    public static final String CATEGORY = "Category";
    public static final String CATEGORY_NAME = "Name";
    public static final String LIKE = "Like";
    public static final String VOTE = "Vote";
    public static final String COMMENT = "Comment";

    public static final String TO_USER = "ToUser";
    public static final String FROM_USER = "FromUser";
    public static final String POSTBY = "PostBy";
    public static final String BLOCK_USERS = "BlockUsers";
    public static final String LOCATION = "PostLocation";
    public static final String COUNTRY_CODE = "CountryCode";
    public static final String COUNTRY = "Country";
    public static final String TYPE_OF_MIBERIX = "TypeOfMiberix";
    public static final String TYPE_PUBLIC = "Public";
    public static final String TYPE_ANONYMOUS = "Anonymous";
    public static final String QUESTION = "Question";
    public static final String TEXT1 = "Text1";
    public static final String TEXT2 = "Text2";
    /**
     * Nine numbered image keys here and nine option keys below; the digit is part of each key, so
     * Image1 through Image9 name distinct fields.
     */
    public static final String IMAGE1 = "Image1";
    public static final String IMAGE2 = "Image2";
    public static final String IMAGE3 = "Image3";
    public static final String IMAGE4 = "Image4";
    public static final String IMAGE5 = "Image5";
    public static final String IMAGE6 = "Image6";
    public static final String IMAGE7 = "Image7";
    public static final String IMAGE8 = "Image8";
    public static final String IMAGE9= "Image9";
    public static final String OPTION1 = "Option1";
    public static final String OPTION2 = "Option2";
    public static final String OPTION3 = "Option3";
    public static final String OPTION4 = "Option4";
    public static final String OPTION5 = "Option5";
    public static final String OPTION6 = "Option6";
    public static final String OPTION7 = "Option7";
    public static final String OPTION8 = "Option8";
    public static final String OPTION9 = "Option9";

    /**
     * Single key for a vote total, kept apart from the per-option keys that follow.
     */
    public static final String TOTAL_VOTE = "TotalVote";
    //ForEachOption
    public static final String OPTION_TEXT = "Text";
    public static final String OPTION_IMAGE = "Image";
    public static final String OPTION_OF_QUESTION = "OptionOfQuestion";
    //Profile
    public static final String PROFILE = "Profile";
    public static final String FULLNAME = "FullName";
    public static final String PHONE = "Phone";
    public static final String DIAL_CODE = "DialCode";

    //Date Created
    public static final String DATE_CREATED = "createdAt";
}
