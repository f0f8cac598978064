/*
 * Immutable pair of the product id and the redirect URI that the Nexon net login page is opened
 * with, both fixed at construction.
 */
package kr.co.callalin.android.sns.nxnet;

/**
 * What the Nexon net login page is opened with: the product's id and the URI the page redirects
 * to with the login ticket.
 */
public class NPNXNetInfo {
    private final String productId;
    private final String redirectUri;

    public NPNXNetInfo(String productId, String redirectUri) {
        this.productId = productId;
        this.redirectUri = redirectUri;
    }

    public String getProductId() {
        return productId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}
