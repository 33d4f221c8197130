// Replacement: xUtils 2 HttpHandler (returned by HttpUtils.download; the app only keeps it).
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
