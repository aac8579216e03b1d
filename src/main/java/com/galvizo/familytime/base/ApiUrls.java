package com.galvizo.familytime.base;

/*
    服务器Url统一定义
 */
public class ApiUrls {

    /**
     * Keep the trailing slash; Retrofit requires base URLs to end with one. The system property
     * familytime.api points the app at another server.
     */
    public static String getApiBaseUrl(){
        return System.getProperty("familytime.api", "https://server.example/api/");
    }

    public static String getPrivacyUrl(){
        return System.getProperty("familytime.privacy", "https://server.example/privacy.html");
    }
}
