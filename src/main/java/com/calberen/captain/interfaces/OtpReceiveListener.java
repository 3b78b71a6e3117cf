package com.calberen.captain.interfaces;

/**
 * Receives a one-time code read from an incoming SMS.
 */
public interface OtpReceiveListener {
    void onOtpReceived(String otp);
}
