/*
 * Groups the server base addresses for client requests and image paths in one nested class of
 * string constants.
 */
package com.rennoNix.app.ljbb;

public class ConstNumbers {

    public static class URLS {
        /**
         * The image address constants currently hold the same value as each other.
         */
        public static final String IP_ADDRESS          = "http://203.0.113.17:8080/cctv/client";
        public static final String IMG_ADDRESS         = "http://203.0.113.17:8080/cctv";
        public static final String IMG_CONTENT_ADDRESS = "http://203.0.113.17:8080/cctv";
    }

}
