/*
 * Base addresses and endpoint paths that RestAPI joins by plain concatenation, so paths carry no
 * leading slash.
 */
package com.miratix.tplmaps.HttpUtils;

public class ConfigConstants {



    //Base URL

    public static final String API_BASE_URL = "https://api1.tplmaps.com:8888/";

    public static final String API_BASE_URL_new = "https://api2.tplmaps.com:8888/";


        public static final String Register = "php/route";

        /**
         * Add, delete, edit and get share this path; AppServices tells them apart only by params
         * and a query string.
         */
        public static final String add_vehicle = "vehicles";

        public static final String delete_vehicle = "vehicles";

        public static final String edit_vehicle = "vehicles";

        public static final String get_vehicle = "vehicles";

        public static final String getReviews= "services/getReviewsV1";

        public static final String delete_livelocation= "service/live_share_stop_sharing";

}
