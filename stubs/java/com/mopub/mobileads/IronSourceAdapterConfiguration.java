/* Stand-in for MoPub's IronSource adapter; its class name keys the adapter's settings. */
package com.mopub.mobileads;

public class IronSourceAdapterConfiguration {
}
