/*
 * Sends the given string map as request parameters to a fixed statistics endpoint, one HTTP
 * request per call.
 */
package cn.m4399.operate;

import java.util.Map;

import cn.m4399.operate.support.network.HttpRequest;

public class StatisticsReporter {
    public static void report(Map<String, String> map) {
        HttpRequest request = HttpRequest.create();
        request.url("https://tj.stats.example/8010/o.jpg");
        request.params(map);
        request.send();
    }
}
