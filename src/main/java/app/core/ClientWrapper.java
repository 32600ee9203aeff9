/*
 * Builds from ClientMessage's default instance and can also be handled as a MessageView.
 */
package app.core;

public final class ClientWrapper extends MessageBuilder implements MessageView {
    public ClientWrapper(BuilderToken wrapped) {
        super(ClientMessage.getDefaultInstance());
    }
}
