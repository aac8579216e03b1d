package com.galvizo.familytime.base;

/*
    服务器Url统一定义
 */
public class ApiUrls {

    /**
     * Keep the trailing slash; Retrofit requires base URLs to end with one.
     */
    public static String getApiBaseUrl(){
        return "https://server.example/api/";
    }

    public static String getPrivacyUrl(){
        return "https://server.example/privacy.html";
    }
}
