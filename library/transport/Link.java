/*
 * A transport endpoint that takes packets for sending and describes itself as text.
 */
package transport;

public interface Link {

    void dispatch(Packet packet);

    String describe();
}
