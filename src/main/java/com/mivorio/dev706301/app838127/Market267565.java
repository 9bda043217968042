/*
 * Opens the store page named by the Market267565_sublink string, choosing the store from what
 * MarketUtils reports about the device.
 */
package com.mivorio.dev706301.app838127;

import android.content.Context;
import android.widget.Toast;

public class Market267565 {

    public Market267565() {
    }

    public void runIntent(Context context) {
        Context applicationContext = context.getApplicationContext();
        String sublink = applicationContext.getResources().getString(R.string.Market267565_sublink);

        if (MarketUtils.isAmazonDevice()) {
            String id = MarketUtils.getPackageId(sublink);
            // If no package id can be taken from the sublink, only a short toast is shown.
            if (id.length() > 0) {
                String scheme = "amzn://apps/";
                String httpScheme = "http://www.amazon.com/gp/mas/dl/";
                MarketUtils.openMarketLink(context, scheme + id, httpScheme + id);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (MarketUtils.isAlternateStoreDevice()) {
            String id = MarketUtils.getAlternateStoreLink(context, sublink);
            // A null or empty alternate store link ends the call silently.
            if (id == null || id.equals("")) return;

            MarketUtils.openMarketLink(context, id, id);
        } else {
            String scheme = "market://";
            String mSubLink = sublink;

            String httpScheme;
            // The web link's base depends on the sublink prefix. details? and developer? go under
            // the store's apps path over http, dev? goes under the same path over https, and
            // anything else goes directly under the store path.
            if (mSubLink.startsWith("details?") || mSubLink.startsWith("developer?")) {
                httpScheme = "http://play.google.com/store/apps/";
            } else if (mSubLink.startsWith("dev?")) {
                httpScheme = "https://play.google.com/store/apps/";
            } else {
                httpScheme = "http://play.google.com/store/";
            }
            httpScheme += mSubLink;
            // Both the market: scheme link and the web link are passed to openMarketLink.
            MarketUtils.openMarketLink(context, scheme + mSubLink, httpScheme);
        }
    }

}
