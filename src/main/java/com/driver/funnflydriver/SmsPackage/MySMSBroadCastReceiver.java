package com.driver.funnflydriver.SmsPackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

public class MySMSBroadCastReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // Get SMS message contents
        Bundle bundle = intent.getExtras();
        String messageBody = "";
        if (bundle != null) {
            // Retrieve the SMS Messages received
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] msgs = new SmsMessage[pdus.length];

            // For every SMS message received
            for (int i=0; i < msgs.length; i++) {
                // Convert Object array
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

                messageBody += "\r\nMessage: ";

                // Fetch the text message
                messageBody += msgs[i].getMessageBody().toString();
                messageBody += "\r\n";

                // Sender's phone number
                msgs[i].getOriginatingAddress();
            }

            // one broadcast for the whole message, once all its parts are joined
            Intent intent1 = new Intent("otp");
            intent1.putExtra("message", messageBody);
            //send broadcast
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
        }
    }
}
