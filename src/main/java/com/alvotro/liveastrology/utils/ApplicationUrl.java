/*
 * Backend endpoint addresses, each formed by appending a script name to baseUrl, so changing
 * baseUrl moves all four endpoints together.
 */
package com.alvotro.liveastrology.utils;

public class ApplicationUrl {
    public static final String baseUrl = "https://www.company.example/mobileAPI/AlvotroApp/";
    public static final String horoscopeUrl = baseUrl + "horoscope.php";
    public static final String bannerUrl = baseUrl + "banner.php";
    public static final String astrologerUrl = baseUrl + "astrologer_list.php";
    public static final String pujaUrl = baseUrl + "online_puja.php";
}
