/*
 * Stand-in for the obfuscated proto encoder of firebase-messaging that app.messaging.EncodedMessage
 * calls. It encodes the message as the served library's own MessagingClientEventExtension, so the
 * bytes are the served library's encoding of the same proto.
 */
package com.google.firebase.messaging;

import com.google.firebase.messaging.reporting.MessagingClientEventExtension;

import app.messaging.EncodedMessage;

public final class j0_2 {

    private j0_2() {
    }

    public static byte[] a(Object message) {
        EncodedMessage encodedMessage = (EncodedMessage) message;
        return MessagingClientEventExtension.newBuilder()
                .setMessagingClientEvent(encodedMessage.getData())
                .build()
                .toByteArray();
    }
}
