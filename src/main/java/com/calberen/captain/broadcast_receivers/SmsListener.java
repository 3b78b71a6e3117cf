package com.calberen.captain.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.calberen.captain.interfaces.OtpReceiveListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast and hands the message's 4-digit code to the listening
 * OTP screen. Registered at run time by the OTP screens.
 */
public class SmsListener extends BroadcastReceiver {

    private static final Pattern OTP_PATTERN = Pattern.compile("\\d{4}");

    private final OtpReceiveListener otpReceiveListener;

    public SmsListener(OtpReceiveListener otpReceiveListener) {
        this.otpReceiveListener = otpReceiveListener;
    }

    /**
     * On a successful retrieval, passes the first run of four digits in the message on; a
     * timeout or a message without a code is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
            if (message != null) {
                Matcher matcher = OTP_PATTERN.matcher(message);
                if (matcher.find()) {
                    otpReceiveListener.onOtpReceived(matcher.group());
                }
            }
        }
    }
}
