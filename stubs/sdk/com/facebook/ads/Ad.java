// Audience Network stand-in: the ad object that listeners receive.
package com.facebook.ads;

public interface Ad {
}
