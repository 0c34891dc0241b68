package app.messaging;

import com.google.firebase.messaging.j0_2;

public final class EncodedMessage {
	/**
	 * Shared instance with null data, built once when the class loads.
	 */
	private static final EncodedMessage EMPTY = newBuilder().build();
	private final MessageData data;

	public static final class Builder {
		/**
		 * Stays null unless setData is called, so build() alone yields a message without data.
		 */
		private MessageData data = null;

		Builder() {
		}

		public EncodedMessage build() {
			return new EncodedMessage(this.data);
		}

		public Builder setData(MessageData data) {
			this.data = data;
			return this;
		}
	}

	EncodedMessage(MessageData data) {
		this.data = data;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public MessageData getData() {
		return this.data;
	}

	public byte[] toByteArray() {
		return j0_2.a(this);
	}
}
