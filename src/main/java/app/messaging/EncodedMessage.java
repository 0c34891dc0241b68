/*
 * Immutable holder of one MessagingClientEvent, created through Builder and turned into bytes by
 * ProtoEncoderDoNotUse.
 */
package app.messaging;

import com.google.firebase.messaging.ProtoEncoderDoNotUse;
import com.google.firebase.messaging.reporting.MessagingClientEvent;

public final class EncodedMessage {
	/**
	 * Built with no data set, so its data is null.
	 */
	private static final EncodedMessage EMPTY = newBuilder().build();
	private final MessagingClientEvent data;

	public static final class Builder {
		private MessagingClientEvent data = null;

		Builder() {
		}

		public EncodedMessage build() {
			return new EncodedMessage(this.data);
		}

		/**
		 * Returns the same builder for chaining; if never called, build() yields a message with
		 * null data.
		 */
		public Builder setData(MessagingClientEvent data) {
			this.data = data;
			return this;
		}
	}

	EncodedMessage(MessagingClientEvent data) {
		this.data = data;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public MessagingClientEvent getData() {
		return this.data;
	}

	public byte[] toByteArray() {
		return ProtoEncoderDoNotUse.encode(this);
	}
}
