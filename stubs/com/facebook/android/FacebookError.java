// Stand-in for Facebook's sign-in SDK, which is not served.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
