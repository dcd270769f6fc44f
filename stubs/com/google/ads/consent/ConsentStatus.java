// Stand-in for the ad consent service's status type (the real SDK is not served here).
package com.google.ads.consent;

public enum ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }
