/*
 * Stand-in for firebase-messaging's ProtoEncoderDoNotUse, the proto encoder that
 * app.messaging.EncodedMessage calls. It encodes the message as the served library's own
 * MessagingClientEventExtension, so the bytes are the served library's encoding of the same proto.
 */
package com.google.firebase.messaging;

import com.google.firebase.messaging.reporting.MessagingClientEventExtension;

import app.messaging.EncodedMessage;

public final class ProtoEncoderDoNotUse {

    private ProtoEncoderDoNotUse() {
    }

    public static byte[] encode(Object message) {
        EncodedMessage encodedMessage = (EncodedMessage) message;
        return MessagingClientEventExtension.newBuilder()
                .setMessagingClientEvent(encodedMessage.getData())
                .build()
                .toByteArray();
    }
}
