// Stand-in for JanRain's Engage sign-in SDK, which is not served.
package com.janrain.android.engage.types;

public class JRActivityObject {
}
