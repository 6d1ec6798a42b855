// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever had.
package com.google.android.gms.ads;

public class AdError {
}
