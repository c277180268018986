package cc.cloudist.yuchaioa.network;

import java.io.IOException;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * The cookie handler of every request. Cookies the server sets are also copied into the WebView
 * cookie store, so the pages shown in WebViews share the session.
 */
public class ProxyCookieManager extends java.net.CookieManager {

    public ProxyCookieManager(CookiePolicy policy) {
        super(null, policy);
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        super.put(uri, responseHeaders);
        android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    webCookies.setCookie(uri.toString(), cookie);
                }
            }
        }
    }

    public void removeAll() {
        getCookieStore().removeAll();
        android.webkit.CookieManager.getInstance().removeAllCookie();
    }
}
